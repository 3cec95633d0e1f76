/*
 * Partner turns this class name into the display name "Ad Partner 8".
 */
package partners;

public final class AdPartner8 extends Partner {
}
