package com.zenrolio.foundation.android.components;

import H4.b_2;

import L4.j_2;

public final class StateObserver extends b_2 {
        final RedistButton button;

        /**
         * initialValue is the starting state; button receives every later change.
         */
        public StateObserver(Object initialValue, final RedistButton button) {
            super(initialValue);

            this.button = button;
        }

        @Override
        protected void c(j_2 property, Object oldValue, Object newValue) {
            RedistButton.State it = (RedistButton.State) newValue;
            RedistButton.onStateChanged(this.button, it);
        }
}
