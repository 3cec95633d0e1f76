/*
 * Partner turns this class name into the display name "Ad Partner 11".
 */
package partners;

public final class AdPartner11 extends Partner {
}
