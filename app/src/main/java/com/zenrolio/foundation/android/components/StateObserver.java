/*
 * Holds RedistButton's state value and passes each new value to that button, so its child views
 * follow the state.
 */
package com.zenrolio.foundation.android.components;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class StateObserver extends ObservableProperty<Object> {
        final RedistButton button;

        public StateObserver(Object initialValue, final RedistButton button) {
            super(initialValue);

            this.button = button;
        }

        @Override
        protected void afterChange(KProperty<?> property, Object oldValue, Object newValue) {
            // Runs after every write, including a write of the same state.
            RedistButton.State state = (RedistButton.State) newValue;
            RedistButton.onStateChanged(this.button, state);
        }
}
