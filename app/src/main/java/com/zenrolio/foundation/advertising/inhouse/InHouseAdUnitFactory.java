/*
 * Hands out in-house ad units bound to the activity and in-house configuration the factory was
 * built with. Each create call returns a new unit from InHouseAdUnit.create using those stored
 * values, whatever InHouseAdUnitConfiguration is passed in.
 */
package com.zenrolio.foundation.advertising.inhouse;

import android.app.Activity;

import com.zenrolio.foundation.advertising.configuration.InHouseAdUnitConfiguration;
import com.zenrolio.foundation.advertising.provider.IAdUnit;
import com.zenrolio.foundation.advertising.provider.IAdUnitFactory;
import com.zenrolio.foundation.android.g.d.e.a_2;

public class InHouseAdUnitFactory implements IAdUnitFactory<InHouseAdUnitConfiguration> {

	private final Activity activity;
	private final a_2 inHouseConfiguration;

	public InHouseAdUnitFactory(final Activity activity, final a_2 inHouseConfiguration) {
		this.activity = activity;
		this.inHouseConfiguration = inHouseConfiguration;
	}

	@Override
	public IAdUnit create(final InHouseAdUnitConfiguration configuration) {
		return InHouseAdUnit.create(activity, inHouseConfiguration);
	}
}
