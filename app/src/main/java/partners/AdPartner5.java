/*
 * Partner turns this class name into the display name "Ad Partner 5".
 */
package partners;

public final class AdPartner5 extends Partner {
}
