/*
 * Partner turns this class name into the display name "Ad Partner 9".
 */
package partners;

public final class AdPartner9 extends Partner {
}
