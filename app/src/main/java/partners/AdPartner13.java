/*
 * Partner turns this class name into the display name "Ad Partner 13".
 */
package partners;

public final class AdPartner13 extends Partner {
}
