/*
 * Partner turns this class name into the display name "Analytics Partner 1".
 */
package partners;

public final class AnalyticsPartner1 extends Partner {
}
