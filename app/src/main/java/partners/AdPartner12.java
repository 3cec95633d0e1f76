/*
 * Partner turns this class name into the display name "Ad Partner 12".
 */
package partners;

public final class AdPartner12 extends Partner {
}
