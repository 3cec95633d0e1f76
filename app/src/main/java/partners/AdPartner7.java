/*
 * Partner turns this class name into the display name "Ad Partner 7".
 */
package partners;

public final class AdPartner7 extends Partner {
}
