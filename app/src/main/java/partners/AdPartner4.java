/*
 * Partner turns this class name into the display name "Ad Partner 4".
 */
package partners;

public final class AdPartner4 extends Partner {
}
