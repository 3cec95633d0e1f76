/*
 * Partner turns this class name into the display name "Ad Partner 6".
 */
package partners;

public final class AdPartner6 extends Partner {
}
