/*
 * Partner turns this class name into the display name "Ad Partner 1".
 */
package partners;

public final class AdPartner1 extends Partner {
}
