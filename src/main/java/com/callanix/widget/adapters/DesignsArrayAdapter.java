/*
 * Fills a RecyclerView with design previews and can mix native ads in among them. Each design card
 * is drawn at bind time: a background chosen by the design's prefix, plus time, date and
 * temperature text rendered into bitmaps in the design's typeface and colour. The card also gets
 * weather, info and refresh icons, which can be tinted through createMaskBitmap. Once setNativeAds
 * runs, getItemViewType marks ad slots and getPos maps every other adapter position back to an
 * index in data. Both rely on nativeSkip, nativeStart and nativeNo, and getItemCount grows by the
 * ad count. The context must be an Activity that implements OnWidgetClickListener.
 */
package com.callanix.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callanix.widget.R;
import com.callanix.widget.models.DesignItem;
import com.callanix.widget.start.AdHelper;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class DesignsArrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Design list, indexed by getPos so that ad rows are skipped.
	 */
	ArrayList<DesignItem> data = new ArrayList<>();
	Context context;
	OnWidgetClickListener listener;
	/**
	 * Holds the stored temperature text and weather icon suffix that every card shows.
	 */
	public SharedPreferences sharedPreferences;
	LayoutInflater inflater;
	/**
	 * Lowercased AM and PM markers taken from the default locale's symbols.
	 */
	private String AM, PM;
	private Calendar calendar;
	String date;
	/**
	 * Reassigned on every bind, so these fields only keep the bitmaps of the last card bound.
	 */
	Bitmap myBitmap, myBitmap1, myBitmap2;

	public DesignsArrayAdapter(Context context, ArrayList<DesignItem> data) {
		this.context = context;
		// Throws ClassCastException unless the context implements OnWidgetClickListener; the
		// inflater line below also needs an Activity.
		listener = (OnWidgetClickListener)context;
		sharedPreferences = this.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		this.data = data;
		inflater = ((Activity)this.context).getLayoutInflater();
		calendar = Calendar.getInstance();

		//native ads
		count = data.size();
		nativeAds = false;
		nativeNo = 0;


		String[] strings = new DateFormatSymbols().getAmPmStrings();
		calendar = Calendar.getInstance();
		AM = strings[0].toLowerCase();
		PM = strings[1].toLowerCase();
		java.text.DateFormat formatter = DateFormat.getDateFormat(this.context);
		// The calendar and date are read only here, so every card shows the moment the adapter was
		// built.
		date = formatter.format(calendar.getTime());
	}

	//Native Ads
	boolean nativeAds = false;
	/**
	 * Ad interval and offset, loaded from integer resources in setNativeAds. nativeSkip must be
	 * nonzero once ads are on, because it is used in % and /.
	 */
	int nativeSkip, nativeStart;
	private ArrayList<UnifiedNativeAd> listOfNativeAds;
	private int count;
	int nativeNo = 0;
	@Override
	public int getItemViewType(int position) {
		// With skip 5, start 2 and two ads, positions 2 and 7 are ads. Position 12 is not, because
		// 12/5 = 2 is not below 2.
		if (nativeAds && position % nativeSkip == nativeStart && nativeNo > position / nativeSkip) {
			return 1;
		}
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 0:
				// Inflated with a null parent, so layout params on the layout's root are not
				// applied.
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_1_layout_n, null);
				return new ItemViewHolder(itemView);
			case 1:
				View nativeItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_main, null);
				return new NativeItemHolder(nativeItemView);
		}
		// Only reached for a view type other than 0 or 1, which getItemViewType never returns.
		return null;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (holder.getItemViewType()==0){
			final ItemViewHolder myHolder = (ItemViewHolder) holder;

			//actual data position
			int currentPos = getPos(position);
			// The mapped index can run past the data, for example when there are more ads than ad
			// slots. Such a card is left unbound.
			if (currentPos >= data.size())
				return;

			// Looks up "<prefix>_bg"; getIdentifier returns 0 when no drawable has that name, and
			// then no background is set.
			int bg = context.getResources().getIdentifier(data.get(currentPos).designBackgroundPrefix + "_bg", "drawable", context.getPackageName());
			if (bg > 0)
				myHolder.bgID.setImageResource(bg);

			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			double x = Math.pow(displayMetrics.widthPixels, 2);
			double y = Math.pow(displayMetrics.heightPixels, 2);
			// Diagonal pixels over dpi gives the diagonal in inches. For example, 1080x1920 at 480
			// dpi is about 2203/480 ≈ 4.6 inches, so the plain density is kept.
			double screenInches = Math.sqrt(x + y)/displayMetrics.densityDpi;
			float scalefactor = displayMetrics.density;
			// Screens over 9 inches draw at double the density and screens over 6 inches at 1.5
			// times.
			if (screenInches>9) {
				scalefactor = displayMetrics.density * 2;
			} else if (screenInches>6) {
				scalefactor = (float) (displayMetrics.density * 1.5);
			}

			//bitmap definitions
			int widthBmp = (int) (0.5f + (175 * scalefactor));
			// Adding 0.5 before the int cast rounds to the nearest pixel: at scale 3 the sizes are
			// 525 by 150.
			int heightBmp = (int) (0.5f + (50 * scalefactor));
			myBitmap = Bitmap.createBitmap(widthBmp, heightBmp, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(myBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			paint.setTypeface(data.get(currentPos).font);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor(data.get(currentPos).designColor));
			int textSize = (int) (0.5f + (48 * scalefactor));
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			boolean is24h = is24HourMode(context);

			String timeDate = "";
			if (!is24h) {
				// Calendar.HOUR runs 0–11, so midnight and noon are shown as 12.
				if (calendar.get(Calendar.HOUR) == 0) {
					timeDate += "12";
				} else {
					timeDate += String.valueOf(calendar.get(Calendar.HOUR));
				}
			} else {
				// Pads the 24-hour hour to two digits, so 7:05 becomes "07:05".
				if (calendar.get(Calendar.HOUR_OF_DAY) < 10)
					timeDate += "0";
				timeDate += String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			}
			timeDate += ":";
			if (calendar.get(Calendar.MINUTE) < 10)
				timeDate += "0";
			timeDate += String.valueOf(calendar.get(Calendar.MINUTE));
			if (!is24h) {
				//Time
				Rect rect = new Rect();
				// The time must be measured while the large text size is still set, because the
				// size is cut to 14 units below.
				paint.getTextBounds(timeDate, 0, timeDate.length(), rect);

				String AmPm;
				// An AM_PM value of 0 means before noon.
				if (calendar.get(Calendar.AM_PM) == 0) {
					AmPm = AM;
				} else {
					AmPm = PM;
				}

				//AMPM
				Rect rect1 = new Rect();
				int timeX = (int) (0.5f + (77 * scalefactor));
				float timeY = (47 * scalefactor) + (0.5f);
				canvas.drawText(timeDate, timeX, timeY, paint);
				paint.setTextSize((int) (0.5f + (14 * scalefactor)));
				paint.getTextBounds(AmPm, 0, AmPm.length(), rect1);
				// The alignment changes to LEFT only after the centred time is drawn.
				paint.setTextAlign(Paint.Align.LEFT);
				// The time is drawn centered on timeX, so its right edge sits half its width
				// to the right. The am/pm text starts 3 scaled units past that edge.
				float amPmX = timeX + rect.width() / 2 + ((3 * scalefactor) + (0.5f));
				// Lifts the am/pm baseline by the time's height and drops it by its own height, so
				// both texts line up at the top.
				float amPmY = timeY - rect.height() + rect1.height();
				canvas.drawText(AmPm, amPmX, amPmY, paint);
			} else {
				//Time 24h
				canvas.drawText(timeDate, (int) (0.5f + (87 * scalefactor)), (47 * scalefactor) + (0.5f), paint);
			}

			myHolder.timeI.setImageBitmap(myBitmap);

			//Date
			int widthBmp1 = (int) (0.5f + (82 * scalefactor));
			int heightBmp1 = (int) (0.5f + (10 * scalefactor));
			myBitmap1 = Bitmap.createBitmap(widthBmp1, heightBmp1, Bitmap.Config.ARGB_4444);
			Canvas canvas1 = new Canvas(myBitmap1);
			Paint paint1 = new Paint();
			paint1.setAntiAlias(true);
			paint1.setSubpixelText(true);
			paint1.setTypeface(data.get(currentPos).font);
			paint1.setTextSize((12 * scalefactor) + (0.5f));
			paint1.setColor(Color.parseColor(data.get(currentPos).designColor));
			paint1.setTextAlign(Paint.Align.LEFT);
			// The baseline sits at the bottom of the bitmap, so the text fills it upward.
			canvas1.drawText(date, 0, heightBmp1, paint1);
			myHolder.dateI.setImageBitmap(myBitmap1);

			//Temperature
			int widthBmp2 = (int) (0.5f + (90 * scalefactor));
			int heightBmp2 = (int) (0.5f + (25 * scalefactor));
			myBitmap2 = Bitmap.createBitmap(widthBmp2, heightBmp2, Bitmap.Config.ARGB_4444);
			Canvas canvas2 = new Canvas(myBitmap2);
			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setSubpixelText(true);
			paint2.setTypeface(data.get(currentPos).font);
			paint2.setTextSize((26 * scalefactor) + (0.5f));
			paint2.setColor(Color.parseColor(data.get(currentPos).designColor));
			paint2.setTextAlign(Paint.Align.LEFT);
			// With no stored value, an empty string is drawn and the bitmap stays blank.
			canvas2.drawText(sharedPreferences.getString("designtempvalue", ""), 0, (int) (0.5f + (23 * scalefactor)), paint2);
			myHolder.tempI.setImageBitmap(myBitmap2);

			// Builds "<imgPrefix><icon suffix>", with "_01d" as the suffix when none is stored.
			int resWI = context.getResources().getIdentifier(data.get(currentPos).designImgPrefix + sharedPreferences.getString("designtempicon", "_01d"), "drawable", context.getPackageName());
			if (resWI > 0) {
				// A mask of "none", in any case, shows the drawable as is; any other value must be
				// a colour that Color.parseColor accepts.
				if (!data.get(currentPos).designImgMask.equalsIgnoreCase("none")) {
					myHolder.imageWeather.setImageBitmap(createMaskBitmap(resWI, data.get(currentPos).designImgMask));
				} else {
					myHolder.imageWeather.setImageResource(resWI);
				}
			}
			int resII = context.getResources().getIdentifier(data.get(currentPos).designImgPrefix + "_info", "drawable", context.getPackageName());
			if (resII > 0) {
				if (!data.get(currentPos).designImgMask.equalsIgnoreCase("none")) {
					myHolder.infoImgI.setImageBitmap(createMaskBitmap(resII, data.get(currentPos).designImgMask));
				} else {
					myHolder.infoImgI.setImageResource(resII);
				}
			}
			int resIR = context.getResources().getIdentifier(data.get(currentPos).designImgPrefix + "_refresh", "drawable", context.getPackageName());
			if (resIR > 0) {
				if (!data.get(currentPos).designImgMask.equalsIgnoreCase("none")) {
					myHolder.imageRefresh.setImageBitmap(createMaskBitmap(resIR, data.get(currentPos).designImgMask));
				} else {
					myHolder.imageRefresh.setImageResource(resIR);
				}
			}

			if (data.get(currentPos).isLocked) {
				myHolder.lockR.setVisibility(View.VISIBLE);
			} else {
				myHolder.lockR.setVisibility(View.GONE);
			}

			// The click reports the data index, not the adapter position.
			myHolder.onItemClick(currentPos);
		} else if (holder.getItemViewType()==1) {
			// Ad rows take their ad from position / nativeSkip, so position 7 with skip 5 uses ad
			// 1; an index past the list falls back to ad 0.
			int currentPos = position / nativeSkip;
			if (currentPos >= listOfNativeAds.size())
				currentPos = 0;

			NativeItemHolder nativeHolder = (NativeItemHolder)holder;
			nativeHolder.holder.setIconView(nativeHolder.icon);
			UnifiedNativeAd ad = listOfNativeAds.get(currentPos);
			nativeHolder.title.setText(ad.getHeadline());
			nativeHolder.button.setText(ad.getCallToAction());
			nativeHolder.social.setText(ad.getPrice());
			nativeHolder.body.setText(ad.getBody());
			if (ad.getIcon() != null)
				((ImageView)nativeHolder.holder.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

			nativeHolder.holder.setHeadlineView(nativeHolder.title);
			nativeHolder.holder.setBodyView(nativeHolder.body);
			nativeHolder.holder.setPriceView(nativeHolder.social);
			nativeHolder.holder.setCallToActionView(nativeHolder.button);
			// Registered last, after all the asset views have been attached to the ad view.
			nativeHolder.holder.setNativeAd(ad);
		}
	}

	@Override
	public int getItemCount() {
		// Starts as the data size and grows by nativeNo once ads are added.
		return count;
	}

	public void setNativeAds() {
		// The flag makes this run only once; later calls do nothing.
		if (!nativeAds) {
			listOfNativeAds = AdHelper.getInstance((Activity) context).getAdMobNativeAds();
			nativeSkip = context.getResources().getInteger(R.integer.nativeSkip);
			nativeStart = context.getResources().getInteger(R.integer.nativeStart);
			nativeNo = listOfNativeAds.size();
			// Every loaded ad adds a row, even when the list has fewer ad slots than ads.
			// onBindViewHolder leaves the extra rows unbound.
			count += nativeNo;
			nativeAds = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Follows the device's 12/24-hour system setting.
	 */
	private static boolean is24HourMode(final Context context) {
		return DateFormat.is24HourFormat(context);
	}

	/**
	 * Recolours a drawable with a single solid colour and keeps the drawable's transparency.
	 */
	public Bitmap createMaskBitmap(int resId, String maskColor) {
		Bitmap resultBitmap = null;
		if (resId>0) {
			Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			Bitmap mask = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_4444);
			mask.eraseColor(Color.parseColor(maskColor));
			resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas mCanvas = new Canvas(resultBitmap);
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
			mPaint.setDither(false);
			Matrix matrix = new Matrix();
			matrix.reset();
			// The mask is built at the original's size, so both scale factors are 1.
			matrix.postScale((float) originalBitmap.getWidth() / (float) mask.getWidth(), (float) originalBitmap.getHeight() / (float) mask.getHeight());
			mCanvas.drawBitmap(mask, matrix, mPaint);
			matrix.reset();
			// DST_IN keeps the solid colour only where the icon has alpha, giving an icon-shaped
			// silhouette.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			mCanvas.drawBitmap(originalBitmap, matrix, mPaint);

			// Both source bitmaps are recycled once drawn, so only resultBitmap stays usable.
			if (originalBitmap!=null)
				originalBitmap.recycle();
			if (mask!=null)
				mask.recycle();
		}
		// Returns null when resId is not positive.
		return resultBitmap;
	}

	//position without native ads
	public int getPos(int pos) {
		// Leaves positions up to nativeStart unchanged and subtracts the number of ad slots before
		// pos, capped at nativeNo.
		int ret = pos;
		if (nativeAds && pos>nativeStart) {
			// With skip 5, start 2 and two ads, position 3 maps to index 2 and position 8 maps to
			// 8 − 2 = 6.
			ret = pos - Math.min(nativeNo, (pos - nativeStart - 1)/nativeSkip + 1);
		}
		return ret;
	}

	/**
	 * Holds the image views of one design card, plus the lock overlay that shows for locked
	 * designs.
	 */
	private class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView bgID, infoImgI, timeI,dateI,tempI, imageWeather, imageRefresh;
		RelativeLayout lockR;
		public ItemViewHolder(View itemView) {
			super(itemView);
			bgID = (ImageView)itemView.findViewById(R.id.bgID);
			infoImgI = (ImageView)itemView.findViewById(R.id.InfoImage);
			timeI = (ImageView)itemView.findViewById(R.id.timeI);
			dateI = (ImageView)itemView.findViewById(R.id.dateI);
			tempI = (ImageView)itemView.findViewById(R.id.tempI);
			imageWeather = (ImageView)itemView.findViewById(R.id.imageWeather);
			imageRefresh = (ImageView)itemView.findViewById(R.id.imageRefresh);
			lockR = (RelativeLayout)itemView.findViewById(R.id.lockR);
		}

		/**
		 * A new listener is set on every bind, so a recycled card reports its current design.
		 */
		public void onItemClick(final int pos) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onWidgetClick(pos);
				}
			});
		}
	}

	/**
	 * Holds an ad row; its text and icon views are handed to the UnifiedNativeAdView when bound.
	 */
	private class NativeItemHolder extends RecyclerView.ViewHolder {
		UnifiedNativeAdView holder;
		ImageView icon;
		TextView button, social, body, title;

		public NativeItemHolder(View itemView) {
			super(itemView);
			icon = (ImageView)itemView.findViewById(R.id.adIcon);
			button = (TextView)itemView.findViewById(R.id.adButton);
			social = (TextView)itemView.findViewById(R.id.adSocial);
			body = (TextView)itemView.findViewById(R.id.adBody);
			title = (TextView)itemView.findViewById(R.id.adTitle);
			holder = (UnifiedNativeAdView)itemView.findViewById(R.id.adHolder);
		}
	}

	/**
	 * Implemented by the hosting Activity and called with the tapped design's index in data.
	 */
	public interface OnWidgetClickListener {
		void onWidgetClick(int pos);
	}
}
