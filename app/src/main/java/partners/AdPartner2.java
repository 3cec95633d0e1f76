/*
 * Partner turns this class name into the display name "Ad Partner 2".
 */
package partners;

public final class AdPartner2 extends Partner {
}
