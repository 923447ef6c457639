/*
 * Customises the Lollipin PIN screen. The library drives the PIN entry and calls these hooks. They
 * show a toast when the PIN is forgotten, and they log each failed or accepted attempt through
 * Logger with the attempt count the library passes.
 */
package com.zallelia.android.comptadroid.activities;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;

/**
 * Lollipin's PIN screen. The "type" extra (0 enable, 1 disable, 2 change, 4 unlock) is read by
 * AppLockActivity itself.
 */
public class CustomPinActivity extends AppLockActivity
{
	private Logger logger = new Logger(this, CustomPinActivity.class);

	@Override
	public void showForgotDialog()
	{
		// Only shows a message; nothing here resets or removes the PIN.
		Utils.generateToast(this, getResources().getString(R.string.pin_code_forgot_message));
	}

	@Override
	public void onPinFailure(int attempts)
	{
		logger.warning("Wrong PIN code (attempt " + attempts + ")");
	}

	@Override
	public void onPinSuccess(int attempts)
	{
		logger.info("PIN code accepted (attempt " + attempts + ")");
	}
}
