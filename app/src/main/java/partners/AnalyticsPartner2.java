/*
 * Partner turns this class name into the display name "Analytics Partner 2".
 */
package partners;

public final class AnalyticsPartner2 extends Partner {
}
