/*
 * Shows a centred Toast with a custom view that holds either a progress indicator or a status icon
 * with text, kept in one static shared instance. The show methods switch which of the two inner
 * views is visible and then show the toast. dismiss cancels it and drops the instance, so the next
 * call builds a new one.
 */
package net.syriren.galachaosdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.syriren.galachaosdk.R;

public class CHAOProgressHUD {
	private LinearLayout toastView;
	private FrameLayout progressBarView;
	private Context mContext;
	private Toast tot;
	private int maskType;
	public static final int CHAOProgressHUDMaskTypeNone = 1;
	public static final int CHAOProgressHUDMaskTypeClear = 2;
	public static final int CHAOProgressHUDMaskTypeBlack = 3;
	public static final int CHAOProgressHUDMaskTypeGradient = 4;
	private static CHAOProgressHUD sharedView;
	private TextView stringLabel;
	private ImageView imageView;
	
	/**
	 * Inflates the layout once and sets it as the view of a short Toast centred on screen; the
	 * empty text is never shown because the custom view replaces it.
	 */
	public CHAOProgressHUD(Context context) {
		mContext = context;
		LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inf.inflate(R.layout.progress_toast_view, null);
		
		toastView = (LinearLayout) rootView.findViewById(R.id.toastView);
		progressBarView = (FrameLayout) rootView.findViewById(R.id.progressBarView);
		stringLabel = (TextView) rootView.findViewById(R.id.tv_toast_title);
		imageView = (ImageView) rootView.findViewById(R.id.iv_toast_image);
		
		tot = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		tot.setGravity(Gravity.CENTER, 0, 0);
		tot.setView(rootView);
	}
	
	/**
	 * Created lazily with the application context of the first context given, so the static field
	 * holds no Activity. Later contexts are ignored until dismiss clears the instance.
	 */
	public static CHAOProgressHUD sharedView(Context context) {
		if (sharedView==null) {
			sharedView = new CHAOProgressHUD(context.getApplicationContext());
		}
		return sharedView;
	}
	
	/**
	 * Cancels the shared toast, building an instance first if none exists, then clears the field.
	 */
	public static void dismiss(Context context) {
		sharedView(context).tot.cancel();
		sharedView = null;
	}
	
	/**
	 * Reuses the current instance without dismissing, so calling it while a status is showing
	 * switches that same toast to the progress view.
	 */
	public static void showWithMaskType(Context context, int maskType) {
		sharedView(context);
		sharedView.toastView.setVisibility(View.GONE);
		sharedView.progressBarView.setVisibility(View.VISIBLE);
		sharedView.tot.show();
	}
	
	public static void showErrorWithStatus(Context context, String status) {
		// Dismissing first cancels any showing toast, so the error appears on a new Toast with its
		// own short duration.
		dismiss(context);
		sharedView(context);
		sharedView.toastView.setVisibility(View.VISIBLE);
		sharedView.progressBarView.setVisibility(View.GONE);
		sharedView.imageView.setBackgroundResource(R.drawable.hud_error);
		sharedView.stringLabel.setText(status);
		sharedView.tot.show();
	}
	
	public static void showSuccessWithStatus(Context context, String status) {
		dismiss(context);
		sharedView(context);
		sharedView.toastView.setVisibility(View.VISIBLE);
		sharedView.progressBarView.setVisibility(View.GONE);
		sharedView.imageView.setBackgroundResource(R.drawable.hud_success);
		sharedView.stringLabel.setText(status);
		sharedView.tot.show();
	}
}
