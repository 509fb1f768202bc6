/*
 * Builds and drives the emulator's action bar. Each constructor finds the bar frame in the
 * activity, builds the menu helper and calls setupLayout. setupLayout sizes the frame and icons
 * from the configuration, looks up the bar's child views and lays a keyboard overlay over the
 * content view. Callers then toggle the status indicators (recording, microphone, scanner,
 * headset, status text) and pass emulator icon state to showIcons, which adds and removes icon
 * views in menuContainer and keeps latch and colour flags. Many of these methods return at once
 * when barHidden is set, and button clicks go through one shared listener.
 */
package actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.events.UIEventBluetoothStatus;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.custom_views.TextViewVertical;
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;
import com.zalbevel.emulator.hardware_key_handler.JsonIcon;

import config.ConfigurationManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Helper class to access actionbar UI methods
 */
public final class ActionBarController
{
	/**
	 * Static reference to the configuration singleton, taken when the class loads; setupLayout
	 * reads the same instance both through this field and through its local current.
	 */
	public static final ConfigurationManager settings = ConfigurationManager.instance;

	/**
	 * Receives the view id of any clicked bar button that the shared click listener does not
	 * consume itself.
	 */
	public interface ActionListener
	{
		void onActionButtonClick(final int buttonCode);
	}

	/**
	 * Menu helper that each constructor builds over the bar frame; setMenuItemCount writes its
	 * count and toggles its menu button.
	 */
	public final ActionBarMenu toolbarHelper;

	/** Container for the emulator icons; null once the text bar replaced the toolbar. */
	public LinearLayout menuContainer;

	/**
	 * Hidden by showTextBar when the text bar takes its large form.
	 */
	public LinearLayout buttonsContainer;

	/**
	 * Its visibility and click listener are set together by setKeyboardVisible; onClick also posts
	 * the delayed single-click task on it.
	 */
	public ImageView keyboardButton;

	/**
	 * setRecording casts this view's drawable to AnimationDrawable, so the recording drawable has
	 * to be a frame animation.
	 */
	public ImageView recordingButton;

	/**
	 * Icon sizing computed once in setupLayout; useHeight is true for a horizontal bar, where
	 * icons take their size from the bar's height, and false for a vertical one, where they use
	 * its width.
	 */
	public StatusIcons.IconSpec layoutSizes;

	/**
	 * When null, wifi and keyboard clicks are not consumed and fall through to actionListener like
	 * any other button.
	 */
	public IconClickListener iconActionListener;

	/**
	 * Click listener for action buttons
	 */
	public final View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		/** Time of last keyboard button click, for double-click detection. */
		private long lastClickTime = 0;

		// Wifi and keyboard clicks are consumed here when iconActionListener is set; every other
		// click, and any click while it is null, goes to actionListener by view id.
		public final void onClick(final View view)
		{
			boolean doClick = true;
			final int id = view.getId();

			if (iconActionListener != null)
			{
				if (id == R.id.actionbar_button_wifi)
				{
					iconActionListener.onIconClickWifiInfo(view);
					doClick = false;
				}
				else if (id == R.id.actionbar_button_keyboard)
				{
					// Two clicks within 231 ms count as a double click. Example: a first click at
					// t=1000 stores lastClickTime and posts IconHideTask for t=1231; a second at
					// t=1150 gives 150 < 231, so the tag becomes false, the icon is made active,
					// and the task at 1231 sees false and does nothing.
					if ((System.currentTimeMillis() - this.lastClickTime) < 231)
					{
						// Resetting to 0 makes a third quick click start a new single-click cycle
						// rather than count as another double click.
						this.lastClickTime = 0;
						view.setTag(false);
						iconActionListener.setIconActive(view, true);
					}
					else
					{
						// A single click marks the tag true and schedules the deactivate task for
						// the moment the double-click window closes.
						view.setTag(true);
						lastClickTime = System.currentTimeMillis();
						keyboardButton.postDelayed(new IconHideTask(view), 231);
					}

					doClick = false;
				}
			}

			if (doClick && actionListener != null){
				actionListener.onActionButtonClick(id);
			}
		}
	};

	/**
	 * Delayed single-click handling for the keyboard button; skipped when a double click reset the tag.
	 */
	public final class IconHideTask implements Runnable
	{
		/**
		 * The clicked keyboard button; onClick stores a Boolean in its tag before posting this
		 * task.
		 */
		public final View view;

		public IconHideTask(final View view)
		{
			this.view = view;
		}

		public final void run()
		{
			// The unboxing cast needs a Boolean tag; onClick sets one before each post, and a
			// double click in between flips it to false so the deactivation is skipped.
			if ((boolean) this.view.getTag() && iconActionListener != null){
				iconActionListener.setIconActive(this.view, false);
			}
		}
	}

	public final Activity activity;

	/**
	 * Set in setupLayout from the user interface setting; while true, the recording, icon, text
	 * bar, headset, keyboard, microphone and button updates leave the bar untouched.
	 */
	public boolean barHidden = false;

	public ActionListener actionListener;

	/**
	 * Full-size overlay that setupLayout adds over contentView to hold keyboard views.
	 */
	public RelativeLayout overlayLayout;

	/**
	 * Generated once when the class loads, so every controller gives its overlay the same id.
	 */
	public static final int layoutId = View.generateViewId();

	/**
	 * Set true by the constructors that take an int; updateButtons then hides the microphone and
	 * setupLayout hides the keyboard button.
	 */
	public boolean multiSession;

	/**
	 * Status icon holder built from the computed icon sizes; showServiceStatus uses its
	 * scannerIcon.
	 */
	public StatusIcons barLayout;
	/**
	 * Set in bold by setupLayout; setIbmStatus fills it and shows it only for codes 1 to 9.
	 */
	public TextView statusText; // ibm5250 connection status

	/**
	 * Assigned by updateButtons, which setupLayout calls before any state change can reach
	 * setMicrophoneState.
	 */
	public ImageView microphoneButton;

	/**
	 * Assigned and shown by updateButtons when the profile enables the serial scanner.
	 */
	public ImageView bluetoothScannerButton;

	/**
	 * The activity's R.id.actionbar view; every bar child view is looked up beneath it.
	 */
	public final FrameLayout actionBarFrame;

	public final void setRecording(final boolean isRecording){

		if (barHidden) return;

		// to see if we are recording
		if(isRecording){
			this.recordingButton.setVisibility(View.VISIBLE);
			this.recordingButton.setImageResource(R.drawable.recording_mode);

			// Start the animation
			AnimationDrawable frameAnimation = (AnimationDrawable) this.recordingButton.getDrawable();
			// The frame animation does not run by itself once installed; start() begins the cycle.
			frameAnimation.start();
		}
		else{
			this.recordingButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Process-wide flags set by setColorFlag as icons labelled blue, or yellow or orange, are
	 * latched or removed.
	 */
	public static boolean blueHighlight	= false;
	public static boolean yellowHighlight = false;

	/**
	 * Labels other than blue, yellow and orange are ignored; the label must be non-null because
	 * equals is called on it.
	 */
	public static void setColorFlag(final String label, final boolean active)
	{
		if (label.equals("blue")){
			blueHighlight = active;
		}
		else if (label.equals("yellow") || label.equals("orange")){
			yellowHighlight = active;
		}
	}

	/**
	 * @param emuIcons array of icons from emulator. Normally parsed from JSON string.
	 */
	public final void showIcons(final JsonIcon[] emuIcons)
	{

		// Icons are placed only when there is input, a menu container (showTextBar sets it to
		// null) and a visible bar.
		if (emuIcons != null && menuContainer != null && !barHidden)
		{
			final int timeout = 77;
			final View vf;
			// A height of 0 means the container is not laid out yet, so the method reposts itself
			// every 77 ms on the main looper until it has a height, re-checking the guards on each
			// try.
			if (menuContainer.getHeight() == 0)
			{
				// needs to wait for view to be fully loaded, then measure height
				final Handler handler = new Handler(Looper.getMainLooper());
				final Runnable r = new Runnable()
				{
					public void run()
					{
						showIcons(emuIcons);
					}
				};
				handler.postDelayed(r, timeout);
			}
			else
			{

				// Used as the inner circle colour for toggle-mode icons, which makes them draw as
				// rings.
				final int backgroundColor = ContextCompat.getColor(this.activity, R.color.actionBarBackground);

				vf = actionBarFrame;
				final ImageView wifiButton = vf.findViewById(R.id.actionbar_button_wifi);

				int iconWidth = 0;
				int iconHeight = 0;
				// Icons are square: a horizontal bar uses the container height for both sides and
				// a vertical one uses its width, so a 48 px tall container gives 48 by 48 icons.
				if (layoutSizes.useHeight)
				{
					iconHeight = menuContainer.getHeight();
					iconWidth = menuContainer.getHeight();
				}
				else
				{
					iconHeight = menuContainer.getWidth();
					iconWidth = menuContainer.getWidth();
				}

				for (final JsonIcon icon : emuIcons)
				{
					// Icons with on false are skipped entirely: no view is built, added or removed
					// for them.
					if (icon.on)
					{
						Bitmap b;
						// Views are built once per icon and reused; the images chosen below
						// reflect the icon state only at the moment of creation.
						if (icon.imageView == null)
						{
							final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
							imageParams.gravity = Gravity.CENTER;

							// selectedIndex is passed as the circle colour; non-toggle icons get a
							// filled disc, toggle icons get the bar background drawn inside it.
							if (!icon.toggleMode)
							{
								b = createCircleBitmap(icon.selectedIndex, iconWidth, iconHeight, 0);
							}
							else
							{
								b = createCircleBitmap(icon.selectedIndex, iconWidth, iconHeight, backgroundColor);
							}

							icon.imageView = new ImageView(vf.getContext());
							icon.imageView.setLayoutParams(imageParams);
							icon.imageView.setTag(icon.label);
							// Copies the wifi button's top padding so these icons line up with the
							// fixed bar buttons.
							icon.imageView.setPadding(0, wifiButton.getPaddingTop(), 0, 0);

							// The first matching state wins: locked, then held, then visible, then
							// the circle for an inactive icon, otherwise the active drawable.
							if (icon.locked)
							{
								icon.imageView.setImageResource(R.drawable.shift_zebra_style);
							}
							else if (icon.held)
							{
								icon.imageView.setImageResource(R.drawable.alt_zebra_style);
							}
							else if (icon.visible)
							{
								icon.imageView.setImageResource(R.drawable.ctrl_zebra_style);
							}
							else if (!icon.active)
							{
								icon.imageView.setImageBitmap(b);
							}
							else
							{
								icon.imageView.setImageResource(R.drawable.num_lock);
							}

							// if caps lock is on and it has double tap then display caps icon
							final boolean securedCaps = icon.locked && icon.pressCount == 2;
							// A secondary view is built for double-toggle icons and for locked
							// icons pressed twice; && binds tighter than ||, so securedCaps alone
							// is enough.
							if (icon.toggleMode && icon.toggleModeDouble || securedCaps)
							{
								icon.secondaryImageView = new ImageView(vf.getContext());
								icon.secondaryImageView.setTag(icon.label);
								icon.secondaryImageView.setLayoutParams(imageParams);
								icon.secondaryImageView.setPadding(0, wifiButton.getPaddingTop(), 0, 0);

								// Locked icons get the caps drawable as the secondary image; the
								// others get a plain disc.
								if (icon.locked)
								{
									icon.secondaryImageView.setImageResource(R.drawable.caps_zebra_style);
								}
								else
								{
									b = createCircleBitmap(icon.selectedIndex, iconWidth, iconHeight, 0);
									icon.secondaryImageView.setImageBitmap(b);
								}
							}
						}

						// Icons that are not toggled, and toggled icons in state 3, reach
						// removeIcon below; every other path places a view and continues past it.
						if (icon.toggled)
						{
							// in pending mode the secondary icon replaces the primary one
							if (icon.toggleMode && icon.toggleModeDouble)
							{
								// While pending, the primary view is removed and the secondary one
								// shown, except in state 2, where neither is shown; removeIcon is
								// not called, so the latch is left as it was.
								if (icon.pending)
								{
									if (icon.imageView.getParent() != null)
									{
										menuContainer.removeView(icon.imageView);
									}
									if (icon.stateIndex != 2)
									{
										if (icon.secondaryImageView.getParent() == null)
										{
											addIconView(menuContainer, icon.secondaryImageView, true, icon);
										}
									}
									continue;
								}

								// display only while state is not 3
								if (icon.stateIndex != 3)
								{
									// the pending icon gives way to the primary one
									if (icon.secondaryImageView.getParent() != null)
									{
										menuContainer.removeView(icon.secondaryImageView);
									}
									if (icon.imageView.getParent() == null)
									{
										addIconView(menuContainer, icon.imageView, true, icon);
									}
									continue;
								}
							}
							else if (icon.stateIndex != 3)
							{
								if (icon.imageView.getParent() == null)
								{
									addIconView(menuContainer, icon.imageView, true, icon);
								}
								continue;
							}

						}

						// Only latched icons are affected, so this is a no-op for icons that were
						// never added.
						removeIcon(icon);
					}
				}
			}
		}
	}

	/**
	 * Remove icon and/or hide it.
	 */
	public final void removeIcon(final JsonIcon icon)
	{
		// Only icons latched by addIconView are detached, which also clears the latch and the
		// colour flag. imageView, and secondaryImageView for double-toggle icons, must already
		// exist, as showIcons ensures.
		if (icon.latched)
		{
			icon.latched = false;
			setColorFlag(icon.label, false);
			if (icon.imageView.getParent() != null)
			{
				menuContainer.removeView(icon.imageView);
			}
			// The secondary view is detached only for double-toggle icons.
			if (icon.toggleMode && icon.toggleModeDouble)
			{
				if (icon.secondaryImageView.getParent() != null)
				{
					menuContainer.removeView(icon.secondaryImageView);
				}
			}
		}
	}

	/**
	 * Latches the icon and sets its colour flag, then inserts the view: straight into an empty
	 * layout, otherwise right after the first child that is not visible, otherwise at the end for
	 * a vertical bar asked to append, and at the front in the remaining cases. Example: children
	 * [A visible, B gone, C] put the view at index 2, just after B.
	 */
	public final void addIconView(final LinearLayout layout, final ImageView i, final boolean appendAtEnd, final JsonIcon icon)
	{
		if (icon != null)
		{
			icon.latched = true;
			setColorFlag(icon.label, true);
		}

		if (layout.getChildCount() == 0)
		{
			layout.addView(i);
			return;
		}

		// search for hidden view position
		for (int j = 0; j < layout.getChildCount(); ++j)
		{
			if (layout.getChildAt(j).getVisibility() != View.VISIBLE)
			{
				layout.addView(i, j + 1);
				layout.clearFocus();

				return;
			}
		}

		if (appendAtEnd && !this.layoutSizes.useHeight)
		{
			layout.addView(i, layout.getChildCount());
		}
		else
		{
			layout.addView(i, 0);
		}
	}

	/** Create action bar with Profiles Menu. */
	public ActionBarController(final Activity context)
	{
		this(context, R.menu.actionbar_menu_pph_profiles, false);
	}

	/** Create action bar with Profiles Menu in multi-session mode. */
	public ActionBarController(final Activity context, final int multiMenuRes)
	{
		// Chains with multi-session set to true and the profiles menu resource.
		this(context, R.menu.actionbar_menu_pph_profiles, true);
	}

	/** Create action bar with the PPH menu from the given resource. */
	public ActionBarController(final Activity context, final int menuRes, final boolean isMultiSession)
	{
		this.activity = context;
		this.multiSession = isMultiSession;
		// The frame has to be found before the menu helper and setupLayout run, because both work
		// on it.
		this.actionBarFrame = context.findViewById(R.id.actionbar);
		this.toolbarHelper = new ActionBarMenu(context, this.actionBarFrame, menuRes);

		setupLayout(context);
	}

	/**
	 * Create action bar with the default menu.
	 *
	 * @param act         Activity
	 * @param continueKey not used
	 */
	public ActionBarController(final Activity act, final Object continueKey)
	{
		super();

		// This constructor leaves multiSession false.
		this.activity = act;
		this.actionBarFrame = act.findViewById(R.id.actionbar);
		this.toolbarHelper = new ActionBarMenu(act, this.actionBarFrame);

		setupLayout(act);
	}

	/**
	 * Parametrized icons
	 *
	 * @param context      Activity
	 * @param rightButtons menu entries
	 */
	public ActionBarController(final Activity context, final ArrayList<MenuEntry> rightButtons)
	{
		super();
		this.activity = context;
		this.actionBarFrame = context.findViewById(R.id.actionbar);

		// The menu helper is built from the caller's entries rather than from a menu resource.
		this.toolbarHelper = new ActionBarMenu(context, this.actionBarFrame, rightButtons);

		setupLayout(context);
	}

	/**
	 * Stores the count in the menu and hides its view when the count is 0.
	 */
	public final void setMenuItemCount(final int count)
	{
		final ActionBarMenu menu = this.toolbarHelper;
		if (menu != null)
		{
			menu.itemCount = count;
			// A count of 0 hides the menu button; any other value, negatives included, shows it.
			menu.menuButton.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Create setup layout
	 */
	public final void setupLayout(final Activity act)
	{
		// Starts with no headset and no receiver; setHeadsetEnabled registers a receiver later
		// when needed.
		this.headsetConnected = false;
		this.headsetReceiver = null;

		final ConfigurationManager current = ConfigurationManager.instance;

		/* Show FunctionBar if user settings indicate it */
		this.barHidden = !current.applicationMain.applicationDisplay.applicationUserInterface.commandBar;

		// Frame size follows settings.commandBar and orientation: zero size when the bar is off;
		// full width with the configured height in portrait, when locked or on a special device;
		// otherwise full height with the configured width.
		if (!settings.commandBar)
		{
			this.actionBarFrame.getLayoutParams().width = 0;
			this.actionBarFrame.getLayoutParams().height = 0;
		}
		else if (!settings.landscape || settings.locked || settings.isSpecialDevice())
		{
			// portrait
			this.actionBarFrame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			this.actionBarFrame.getLayoutParams().height = settings.getActionBarHeight();
		}
		else
		{
			// landscape
			this.actionBarFrame.getLayoutParams().width = settings.getActionBarWidth();
			this.actionBarFrame.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		final StatusIcons.IconSpec iconSpec = new StatusIcons.IconSpec();
		// Mirrors the portrait test above, so icons are sized along the bar's short side.
		iconSpec.useHeight = !current.landscape || current.isSpecialDevice() || current.locked;

		final Resources r = this.activity.getResources();
		float defaultIconSize;
		float orientationScale;
		int iconSize;
		if (iconSpec.useHeight)
		{
			defaultIconSize = r.getDimension(R.dimen.actionbar_icon_width);
			orientationScale = r.getDimension(R.dimen.actionbar_height);
			// Scales the default icon dimension by the configured bar height relative to the
			// default bar height. Example: default icon 40, default bar 56 and bar height 112 give
			// round(40/56*112) = 80; the limit is 56*1.5 = 84, so 80 is kept and the margin makes
			// it 70.
			iconSize = Math.round((defaultIconSize / orientationScale) * current.getActionBarHeight());
			final float buttonLimit = orientationScale * 1.5f;
			if (iconSize > buttonLimit){
				// set max
				iconSize = (int) buttonLimit;
			}
			else{
				// set with margin
				iconSize -= 10;
			}
			iconSpec.iconHeight = iconSize;
			iconSpec.iconWidth = iconSize;

			if (iconSize < defaultIconSize)
			{
				// Icons below the default size get a 4 dp start margin converted to pixels, two
				// extra pixels per side and text scaled by the icon's share of the bar, 8 +
				// text/bar*icon: text 14, bar 56 and icon 28 give 15.
				iconSpec.marginStart = (int) (4 * r.getDisplayMetrics().density);
				iconSpec.textSize = 4;
				iconSpec.iconHeight = iconSpec.iconHeight + 2;
				iconSpec.iconWidth = iconSpec.iconWidth + 2;
				iconSpec.textSize = 8 + r.getDimensionPixelSize(R.dimen.menu_text_size) / orientationScale * iconSize;
			}
			else
			{
				iconSpec.marginStart = (int) (2 * r.getDisplayMetrics().density);
				iconSpec.textSize = 4 + r.getDimensionPixelSize(R.dimen.menu_text_size);
			}
		}
		else
		{
			defaultIconSize = r.getDimension(R.dimen.actionbar_icon_height);
			orientationScale = r.getDimension(R.dimen.actionbar_width);
			// The vertical bar uses width dimensions; unlike the horizontal case, no 10 px margin
			// is taken off when the size stays under the limit.
			iconSize = Math.round((defaultIconSize / orientationScale) * current.getActionBarWidth());
			final float buttonLimit = orientationScale * 1.5f;
			if (iconSize > buttonLimit){
				// set max
				iconSize = (int) buttonLimit;
			}
			iconSpec.iconHeight = iconSize;
			iconSpec.iconWidth = iconSize;

			if (iconSize < defaultIconSize)
			{
				iconSpec.textSize = 4;
				// Small icons on a vertical bar grow by 4 pixels instead of 2.
				iconSpec.iconHeight = iconSpec.iconHeight + 4;
				iconSpec.iconWidth = iconSpec.iconWidth + 4;
				iconSpec.textSize = 8 + r.getDimensionPixelSize(R.dimen.menu_text_size) / orientationScale * iconSize;
			}
			else
			{
				iconSpec.textSize = 4 + r.getDimensionPixelSize(R.dimen.menu_text_size);
			}
		}

		// Line spacing follows the same rule: scaled with the icon when it is below the default,
		// otherwise a fixed 8 plus the multi-session text size.
		if (iconSize < defaultIconSize)
		{
			final float multiSessionTextSize = r.getDimensionPixelSize(R.dimen.multi_session_icon_text_size);
			iconSpec.lineSpacing = 4 + (multiSessionTextSize / orientationScale) * iconSize;
		}
		else
		{
			iconSpec.lineSpacing = 8 + r.getDimensionPixelSize(R.dimen.multi_session_icon_text_size);
		}

		this.layoutSizes = iconSpec;
		// Built only after every iconSpec field has been set.
		this.barLayout = new StatusIcons(this.actionBarFrame, iconSpec);

		this.keyboardButton = this.actionBarFrame.findViewById(R.id.actionbar_button_keyboard);
		this.buttonsContainer = this.actionBarFrame.findViewById(R.id.actionbar_buttons_container);
		this.menuContainer = this.actionBarFrame.findViewById(R.id.actionbar_menu_container);
		this.statusText = this.actionBarFrame.findViewById(R.id.actionbar_ibm5250_status);

		this.recordingButton = this.actionBarFrame.findViewById(R.id.actionbar_button_recording_mode);

		// Assigns microphoneButton and bluetoothScannerButton as a side effect, so it must run
		// before setMicrophoneState is used.
		updateButtons(settings.getCurrentProfileOrNew());
		setKeyboardVisible(settings.getCurrentProfileOrNew().isShowIconKeyboard() && !this.multiSession);
		this.statusText.setTypeface(Typeface.DEFAULT_BOLD);

		// The activity layout must contain contentView, or the overlay cannot be attached.
		final RelativeLayout contentView = act.findViewById(R.id.contentView);
		final RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Every child of the overlay is cast to ZalbeVelKeyboard in refreshKeyboards, so only
		// keyboards may be added to it.
		this.overlayLayout = new RelativeLayout(act);
		this.overlayLayout.setId(layoutId);

		contentView.addView(this.overlayLayout, lay);
	}

	/**
	 * Runs animateIn on every keyboard in the overlay layout.
	 */
	public final void refreshKeyboards()
	{
		// The child count is read once, before the loop starts.
		for (int i = 0, c = this.overlayLayout.getChildCount(); i < c; i++){
			final ZalbeVelKeyboard k = (ZalbeVelKeyboard) this.overlayLayout.getChildAt(i);
			k.animateIn();
		}
	}

	/**
	 * Screen wide indicator showing special status, graphical functions, etc. in an
	 * {@link TextViewVertical}.
	 *
	 * @param strText  the text
	 * @param bigOrMin true to hide the action buttons, false to hide the toolbar
	 */
	public final void showTextBar(final String strText, final boolean bigOrMin)
	{
		if (this.barHidden) return;

		final View vf = this.actionBarFrame;

		// The text bar is shown in both modes; bigOrMin only picks the text placement and which
		// part of the bar is hidden.
		final RelativeLayout status = vf.findViewById(R.id.textbar);
		status.setVisibility(View.VISIBLE);

		final TextView msg = vf.findViewById(R.id.textbar_text);
		// The text size is applied in raw pixels taken from layoutSizes.
		msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.layoutSizes.textSize);

		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msg.getLayoutParams();

		// Rules are added in one branch and removed in the other, so later calls can switch
		// between the two layouts.
		if (bigOrMin)
		{
			if (this.layoutSizes.useHeight)
			{
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			}
			else
			{
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			}
			lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
			this.buttonsContainer.setVisibility(View.GONE);
		}
		else
		{
			if (this.layoutSizes.useHeight)
			{
				lp.removeRule(RelativeLayout.CENTER_VERTICAL);
			}
			else
			{
				lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// With the toolbar gone, the null menuContainer makes later showIcons calls do
			// nothing.
			vf.findViewById(R.id.toolbar).setVisibility(View.GONE);
			// always set to null on hide
			this.menuContainer = null;
		}

		// Vertical text is drawn top-down in landscape while the sensor is in use.
		if (settings.landscape && !settings.ignoreSensor && msg instanceof TextViewVertical)
		{
			((TextViewVertical) msg).setTopDown(true);
		}

		msg.setText(strText);
	}

	/**
	 * Last value passed to setHeadsetEnabled; updateButtons shows the headset button only when
	 * this and the profile's headset option are both true.
	 */
	public boolean headsetConnected;

	/**
	 * Set when setHeadsetEnabled registers a receiver and cleared by unregisterHeadset, which
	 * keeps the receiver from being registered twice.
	 */
	public HeadsetReceiver headsetReceiver;

	/**
	 * Scanner icon: ok when connected, ko when not, hidden when no scanner is configured.
	 */
	public final void showServiceStatus(final UIEventBluetoothStatus status)
	{
		// Not guarded by barHidden; barLayout is built in every case by setupLayout.
		final ImageView icon = this.barLayout.scannerIcon;
		if (status.isDisabled())
		{
			icon.setVisibility(View.GONE);
			return;
		}
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(status.isConnected() ? R.drawable._tnx_ico_scanner_bt_ok : R.drawable._tnx_ico_scanner_bt_ko);
	}

	public final void setHeadsetEnabled(final boolean show)
	{
		if (this.barHidden) return;

		this.headsetConnected = show;

		final ImageView image = this.actionBarFrame.findViewById(R.id.actionbar_button_btheadset);
		// The button shows when a headset is reported or the profile enables one; the receiver is
		// registered once and kept until unregisterHeadset.
		if (this.headsetConnected || settings.getCurrentProfileOrNew().isBtHeadset())
		{
			image.setVisibility(View.VISIBLE);
			image.setOnClickListener(this.buttonClickListener);
			if (this.headsetReceiver == null)
			{
				final HeadsetReceiver receiver = new HeadsetReceiver(new ActionBarHeadsetListener(this));
				this.headsetReceiver = receiver;
				// Three broadcast actions are registered, then the current headset state is
				// requested.
				final IntentFilter filter = new IntentFilter("com.voixtreme.engine.query.response.HEADSET");
				filter.addAction("com.voixtreme.engine.query.HEADSET");
				filter.addAction("net.zalbevel.headset.connection.listener.ACTION");
				this.activity.registerReceiver(receiver, filter);
				HeadsetReceiver.requestHeadsetState(this.activity, true);
			}
		}
		else
		{
			// Unregisters before hiding, so the activity stops delivering headset broadcasts.
			this.unregisterHeadset();
			image.setVisibility(View.GONE);
		}
	}

	/**
	 * Unregister the headset listener if present
	 */
	public final void unregisterHeadset()
	{
		if (this.headsetReceiver != null)
		{
			// Unregisters, sends the state request with false, then clears the field so a later
			// setHeadsetEnabled can register again.
			this.activity.unregisterReceiver(this.headsetReceiver);
			HeadsetReceiver.requestHeadsetState(this.activity, false);
			this.headsetReceiver = null;
		}
	}

	/**
	 * Show/hide keyboard button
	 *
	 * @param visible true to show, false to hide
	 */
	public final void setKeyboardVisible(boolean visible)
	{
		if (this.barHidden) return;


		if (visible)
		{
			// The listener is attached only while the button is visible and removed when it is
			// hidden.
			this.keyboardButton.setOnClickListener(this.buttonClickListener);
			this.keyboardButton.setVisibility(View.VISIBLE);
		}
		else
		{
			this.keyboardButton.setOnClickListener(null);
			this.keyboardButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Show a message from the configuration strings in the text bar
	 *
	 * @param m    the message id
	 * @param half passed to {@link #showTextBar(String, boolean)}
	 */
	public final void showStatusMessage(final int m, final boolean half)
	{
		// settings.getString resolves the message id; half picks the showTextBar layout.
		this.showTextBar(settings.getString(m), half);
	}

	/**
	 * Shows the microphone icon for the given vocal engine state, or hides it.
	 *
	 * @param icon the state of the microphone button
	 */
	public final void setMicrophoneState(final int icon)
	{
		if (this.barHidden) return;

		ImageView imageView = this.microphoneButton;

		// Codes 0 to 3, 97 and 99 each pick a drawable and show the button; any other code hides
		// it.
		switch (icon){
			case 0:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.ic_microphone_not_listening);
				break;
			case 1:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.ic_microphone);
				break;
			case 3:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.ic_microphone_good);
				break;
			case 99:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.ic_no_bluetooth);
				break;
			case 2:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.ic_microphone_sound_1);
				break;
			case 97:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.ic_no_headset);
				break;
			default:
				imageView.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Maps codes 1 to 9 to status strings from the bar's context; any other code returns the fixed
	 * fallback text, which setIbmStatus logs but never displays.
	 */
	private String getIBMStatusString(final int code)
	{
		String result = "OFF - no status";

		final Context context = this.actionBarFrame.getContext();
		switch (code)
		{
			case 1:
				result = context.getString(R.string.ibm5250_status_1);
				break;
			case 2:
				result = context.getString(R.string.ibm5250_status_2);
				break;
			case 3:
				result = context.getString(R.string.ibm5250_status_3);
				break;
			case 4:
				result = context.getString(R.string.ibm5250_status_4);
				break;
			case 5:
				result = context.getString(R.string.ibm5250_status_5);
				break;
			case 6:
				result = context.getString(R.string.ibm5250_status_6);
				break;
			case 7:
				result = context.getString(R.string.ibm5250_status_7);
				break;
			case 8:
				result = context.getString(R.string.ibm5250_status_8);
				break;
			case 9:
				result = context.getString(R.string.ibm5250_status_9);
				break;
			default:
				break;
		}

		return result;
	}

	public final void setIbmStatus(final int code)
	{
		// only codes 1 to 9 have a status text
		final boolean knownStatus = code >= 1 && code <= 9;
		final String text = getIBMStatusString(code);

		// Logs both the code and the resolved text, including the fallback for unknown codes.
		LoggerService.d("IBMStatus", String.format(Locale.getDefault(), "ibm: new status: %d -> %s", code, text));

		if (knownStatus)
		{
			this.statusText.setText(text);
			this.statusText.setVisibility(View.VISIBLE);
		}
		else
		{
			this.statusText.setVisibility(View.GONE);
		}
	}

	/**
	 * Update action buttons visibility from given profile's settings
	 */
	public final void updateButtons(final Profile profile)
	{
		// Click listeners are attached when a button is shown and left in place when it is hidden.
		if (!this.barHidden)
		{
			this.microphoneButton = this.actionBarFrame.findViewById(R.id.actionbar_button_vocal);
			if (profile.isShowIconVocalEngine() && !this.multiSession)
			{
				this.microphoneButton.setVisibility(View.VISIBLE);
			}
			else
			{
				this.microphoneButton.setVisibility(View.GONE);
			}

			this.bluetoothScannerButton = this.actionBarFrame.findViewById(R.id.actionbar_button_btscanner);
			if (profile.isBtScannerSPP())
			{
				this.bluetoothScannerButton.setVisibility(View.VISIBLE);
				this.bluetoothScannerButton.setOnClickListener(this.buttonClickListener);
			}
			else
			{
				this.bluetoothScannerButton.setVisibility(View.GONE);
			}

			final ImageView wifiButton = this.actionBarFrame.findViewById(R.id.actionbar_button_wifi);
			if (profile.isWiFiSignal())
			{
				wifiButton.setVisibility(View.VISIBLE);
				wifiButton.setOnClickListener(this.buttonClickListener);
			}
			else
			{
				wifiButton.setVisibility(View.GONE);
			}

			final ImageView headsetButton = this.actionBarFrame.findViewById(R.id.actionbar_button_btheadset);
			// Needs both a reported headset and the profile option, while setHeadsetEnabled needs
			// only one of them.
			if (this.headsetConnected && profile.isBtHeadset())
			{
				headsetButton.setVisibility(View.VISIBLE);
				headsetButton.setOnClickListener(this.buttonClickListener);
			}
			else
			{
				headsetButton.setVisibility(View.GONE);
			}

			final ImageView batteryButton = this.actionBarFrame.findViewById(R.id.actionbar_button_battery);
			if (profile.isBatteryLevelEnabled())
			{
				batteryButton.setVisibility(View.VISIBLE);
			}
			else
			{
				batteryButton.setVisibility(View.GONE);
			}
			final TextView batteryPctButton = this.actionBarFrame.findViewById(R.id.actionbar_button_battery_percentage);
			// The percentage text is switched separately from the battery icon.
			if (profile.isBatteryLevelPercents())
			{
				batteryPctButton.setVisibility(View.VISIBLE);
			}
			else
			{
				batteryPctButton.setVisibility(View.GONE);
			}

		}
	}

	// draws a filled circle, with an optional inner circle in a second color
	public static Bitmap createCircleBitmap(final int color, final int width, final int height, final int stroke) {
	    // ARGB_8888 keeps an alpha channel, so the area outside the circles stays transparent.
	    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(result);
	    Paint paint = new Paint();

		float x = (float) width / 2;
		float y = (float) height / 2;

		canvas.drawColor(0);

    	paint.setColor(color);
    	// The outer radius is width/2.5 and the inner one width/3.5; a 50 px bitmap gives radii 20
    	// and about 14.3, leaving a ring about 5.7 px wide. Only the width sets the radii.
    	canvas.drawCircle(x, y, (float) width / 2.5f, paint);

    	// A stroke value of 0 means no inner circle, so a fully transparent inner colour cannot be
    	// drawn.
    	if (stroke != 0) {
			paint.setColor(stroke);
			canvas.drawCircle(x, y, (float) width / 3.5f, paint);
		}

	    return result;
	}
}
