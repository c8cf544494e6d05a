/*
 * Replaces Robolectric's handling of Activity's managed dialogs. Each of the three overrides
 * forwards to the real Activity method through a Direct reflector. So showDialog, dismissDialog
 * and removeDialog run the platform's code instead of the shadow's.
 */
package com.dorrovia.compass;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Part of the host: Robolectric's ShadowActivity calls onPrepareDialog before the dialog's own
 * onCreate and only the first time, where Android creates the dialog's views first and prepares
 * it at every showDialog. This lets Android's own managed-dialog code run instead.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// Direct calls the real method past every shadow, so the call does not come back into this
		// one.
		return reflector(Real.class, activity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(Real.class, activity).dismissDialog(id);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		reflector(Real.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface Real {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
