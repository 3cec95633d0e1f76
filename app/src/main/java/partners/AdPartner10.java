/*
 * Partner turns this class name into the display name "Ad Partner 10".
 */
package partners;

public final class AdPartner10 extends Partner {
}
