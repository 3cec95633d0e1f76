/*
 * Partner turns this class name into the display name "Ad Partner 3".
 */
package partners;

public final class AdPartner3 extends Partner {
}
