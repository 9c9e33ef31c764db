/*
 * Binds a list of traffic reports to rows. Each row shows the reporter's avatar, name and VIP
 * mark, a formatted time, a category icon, up to three square thumbnails, text, and a voice bar
 * whose width grows with clip length. All sizes are computed once from the screen width in the
 * constructor. Tapping a thumbnail opens a photo viewer with the report's full-size images.
 * Tapping the voice bar marks that row as the only one playing, redraws the list, tells the host
 * through setPlayItemFlag, and broadcasts play or stop requests to the player.
 */
package com.example.citytraffic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.citytraffic.R;
import com.example.citytraffic.activity.TrafficDisclosurePhotoActivity;
import com.example.citytraffic.activity.TrafficPlayerService;
import com.example.citytraffic.activity.TrafficVoiceActivity;
import com.example.citytraffic.model.TrafficModel;
import com.example.citytraffic.util.TrafficTimeUtil;
import com.example.util.DensityUtil;
import com.example.views.CircularImage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 交通数据适配器
 * 
 * @ClassName: TrafficAdapter
 * 
 */
public class TrafficAdapter extends BaseAdapter {

	// 交通类型
	private static final int[] TRAFFIC_ICONS = {R.drawable.traffic_list_icon_changtong,
			R.drawable.traffic_list_icon_shigu,
			R.drawable.traffic_list_icon_yongdu,
			R.drawable.traffic_list_icon_guanzhi,
			R.drawable.traffic_list_icon_shigong,
			R.drawable.traffic_list_icon_luzhang,
			R.drawable.traffic_list_icon_yujing };
	
	/**
	 * Indexed by user_level minus 1; only entries 1 and 2 are read, and each is decoded once into
	 * bjj or bwise.
	 */
	private static final int[] HEAD_ICONS = {R.drawable.traffic_list_headicon_user,
			R.drawable.traffic_list_headicon_jiaojing,
			R.drawable.traffic_list_headicon_wisesz };
	
	/**
	 * Screen width in pixels; together with otherWidth (100dp) and minWidth (80dp) it sets the
	 * voice bar length.
	 */
	private float screenWidth = 0f;

	private float otherWidth = 0f;

	private float minWidth = 0f;
	
	// 显示器尺寸
	private DisplayMetrics metric;

	private List<TrafficModel> mTrafficModelList;

	private LayoutInflater mLayoutInflater;

	private Context context;
	
	/**
	 * Caches one row's subviews in the row's tag so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private ImageView img1;
		private ImageView img2;
		private ImageView img3;
		private LinearLayout layout_img;
		private ImageView trafficView;
		private CircularImage usericon;
		private TextView trafficTimeView;
		private TextView nameView;
		private ImageView vipView;
		private RelativeLayout voiceLayout;
		private TextView secondsView;
		private TextView secondsViewLogo;
		private TextView contentView;
		private TextView contentView2;
		private ImageView img_read;
		// 语音动画
		private ImageView progress;
	}
	
	private int imgWidth;
	// 图片加载
	private FinalBitmap fb;
	
	private Bitmap bjj;//交警用户
	private Bitmap bwise;//wise用户
	
	/**
	 * context is cast to Activity here and, through setPlayItemFlag on voice clicks, to
	 * TrafficVoiceActivity; the other report lists override setPlayItemFlag.
	 */
	public TrafficAdapter(Context context,List<TrafficModel> mTrafficModelList) {
		this.context = context;
		metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		// Each thumbnail is a square one third of the width left after a 100dp margin; for
		// example, a 1080 px screen with a 300 px margin gives 260 px.
		imgWidth = (int) (screenWidth-DensityUtil.dip2px(context, 100))/3;
		otherWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,metric);
		minWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metric);
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mTrafficModelList = mTrafficModelList;
		// 加载图片
		fb = FinalBitmap.create(context);
		// The default user head icon shows while an image loads and when loading fails.
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user);
		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user);
		
		//用固定头像
		Drawable dj = context.getResources().getDrawable(HEAD_ICONS[1]);
		// The cast requires these head icon resources to be bitmap drawables.
		BitmapDrawable bdj = (BitmapDrawable) dj;  
		bjj = bdj.getBitmap(); 
		Drawable dw = context.getResources().getDrawable(HEAD_ICONS[2]);
		BitmapDrawable bdw = (BitmapDrawable) dw;  
		bwise = bdw.getBitmap();
	}

	protected void setPlayItemFlag(boolean flag) {
		((TrafficVoiceActivity) context).setPlayItemFlag(flag);
	}

	@Override
	public int getCount() {
		return mTrafficModelList.size();
	}

	@Override
	public Object getItem(int mPosition) {
		return mTrafficModelList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition) {
		return mPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TrafficModel model = mTrafficModelList.get(position);
		TrafficAdapter.ViewHolder vh;
		// A new row inflates the layout and fills a holder, while a recycled row reuses its
		// holder, so every branch below must reset each view that an earlier binding may have
		// changed.
		if (convertView == null) {
			vh = new TrafficAdapter.ViewHolder();
			convertView = mLayoutInflater.inflate(	R.layout.traffic_list_item, null);
			vh.img1 = (ImageView) convertView.findViewById(R.id.img1);
			vh.img2 = (ImageView) convertView.findViewById(R.id.img2);
			vh.img3 = (ImageView) convertView.findViewById(R.id.img3);
			
			vh.layout_img = (LinearLayout) convertView.findViewById(R.id.layout_img);
			
			vh.trafficView = (ImageView) convertView.findViewById(R.id.traffic_list_item_traffictype);
			vh.usericon = (CircularImage) convertView.findViewById(R.id.traffic_list_item_usericon);
			vh.trafficTimeView = (TextView) convertView.findViewById(R.id.traffic_list_item_time);
			vh.nameView = (TextView) convertView.findViewById(R.id.traffic_list_item_name);
			vh.vipView = (ImageView) convertView.findViewById(R.id.traffic_list_item_vip);
			vh.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.traffic_list_item_voice_layout);
			vh.progress = (ImageView) convertView.findViewById(R.id.traffic_list_item_play_progress); 
			// The progress view is stored on the voice layout under the AUDIOINFO_TAG key, so code
			// holding only the layout can reach its animation.
			vh.voiceLayout.setTag(R.string.AUDIOINFO_TAG, vh.progress);
			vh.secondsView = (TextView) convertView.findViewById(R.id.traffic_list_item_time_seconds);
			vh.secondsViewLogo = (TextView) convertView.findViewById(R.id.traffic_list_item_seconds_logo);
			vh.contentView = (TextView) convertView.findViewById(R.id.traffic_list_item_content);
			vh.contentView2 = (TextView) convertView.findViewById(R.id.traffic_list_item_content2);
			vh.img_read=(ImageView) convertView.findViewById(R.id.img_read);
			convertView.setTag(vh);
		} else {
			vh = (TrafficAdapter.ViewHolder) convertView.getTag();
		}
		// Each thumbnail slot is shown, and gets its click listener, only when its thumbnail URL
		// is non-empty; empty slots are hidden.
		if(model.getImg1_thumb()!=null&&model.getImg1_thumb().length()>0){
			vh.img1.setVisibility(View.VISIBLE);
			vh.img1.getLayoutParams().width=imgWidth;
			vh.img1.getLayoutParams().height=imgWidth;
			fb.display(vh.img1, model.getImg1_thumb());
			vh.img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The viewer gets every non-empty full-size URL in slot order, plus this
					// slot's fixed index.
					ArrayList<String> imageUrls = new ArrayList<String>();
					if(model.getImg1()!=null&&model.getImg1().length()>0){
						imageUrls.add(model.getImg1());
					}
					if(model.getImg2()!=null&&model.getImg2().length()>0){
						imageUrls.add(model.getImg2());
					}
					if(model.getImg3()!=null&&model.getImg3().length()>0){
						imageUrls.add(model.getImg3());
					}
					Intent intent = new Intent(context, TrafficDisclosurePhotoActivity.class);
					intent.putExtra("DisclosurePhotoActivity.bundle_picture_key", imageUrls);
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key", 0);
					context.startActivity(intent);
				}
			});
		}else{
			vh.img1.setVisibility(View.GONE);
		}
		if(model.getImg2_thumb()!=null&&model.getImg2_thumb().length()>0){
			vh.img2.setVisibility(View.VISIBLE);
			vh.img2.getLayoutParams().width=imgWidth;
			vh.img2.getLayoutParams().height=imgWidth;
			fb.display(vh.img2, model.getImg2_thumb());
			vh.img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ArrayList<String> imageUrls = new ArrayList<String>();
					if(model.getImg1()!=null&&model.getImg1().length()>0){
						imageUrls.add(model.getImg1());
					}
					if(model.getImg2()!=null&&model.getImg2().length()>0){
						imageUrls.add(model.getImg2());
					}
					if(model.getImg3()!=null&&model.getImg3().length()>0){
						imageUrls.add(model.getImg3());
					}
					Intent intent = new Intent(context, TrafficDisclosurePhotoActivity.class);
					intent.putExtra("DisclosurePhotoActivity.bundle_picture_key", imageUrls);
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key", 1);
					context.startActivity(intent);
				}
			});
		}else{
			vh.img2.setVisibility(View.GONE);
		}
		if(model.getImg3_thumb()!=null&&model.getImg3_thumb().length()>0){
			vh.img3.setVisibility(View.VISIBLE);
			vh.img3.getLayoutParams().width=imgWidth;
			vh.img3.getLayoutParams().height=imgWidth;
			fb.display(vh.img3, model.getImg3_thumb());
			vh.img3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ArrayList<String> imageUrls = new ArrayList<String>();
					if(model.getImg1()!=null&&model.getImg1().length()>0){
						imageUrls.add(model.getImg1());
					}
					if(model.getImg2()!=null&&model.getImg2().length()>0){
						imageUrls.add(model.getImg2());
					}
					if(model.getImg3()!=null&&model.getImg3().length()>0){
						imageUrls.add(model.getImg3());
					}
					Intent intent = new Intent(context, TrafficDisclosurePhotoActivity.class);
					intent.putExtra("DisclosurePhotoActivity.bundle_picture_key", imageUrls);
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key", 2);
					context.startActivity(intent);
				}
			});
		}else{
			vh.img3.setVisibility(View.GONE);
		}

		
		
		// A user_level of 1 or lower loads the avatar URL; level 2 shows the traffic police icon
		// and level 3 the other fixed icon, and both of those are drawn in orange with the VIP
		// mark.
		int userLevel = model.getUser_level()-1;
		if (userLevel <= 0) {
			vh.usericon.setTag(model.getAvatar());
			fb.display(vh.usericon, model.getAvatar());
	
		} else if(userLevel == 1){
			// 交警用户使用本地头像
			vh.usericon.setTag(""+HEAD_ICONS[userLevel]);
			vh.usericon.setImageBitmap(bjj);
		} else if(userLevel == 2){
			vh.usericon.setTag(""+HEAD_ICONS[userLevel]);
			vh.usericon.setImageBitmap(bwise);
		}
		vh.nameView.setText(model.getUser_name());
		if (userLevel == 1 || userLevel == 2) {
			vh.nameView.setTextColor(context.getResources().getColor(R.color.light_orange));
			vh.vipView.setVisibility(View.VISIBLE);
		} else {
			vh.nameView.setTextColor(context.getResources().getColor(R.color.blue));
			vh.vipView.setVisibility(View.INVISIBLE);
		}
// An empty, null or literal "null" time shows nothing; otherwise the seconds string gets three
// zeros appended before formatting, e.g. "12" becomes "12000" milliseconds.
if(model.getAdd_time() == null || "".equals(model.getAdd_time()) || "null".equals(model.getAdd_time())){
			
			vh.trafficTimeView.setText("");
		}else{
			// 秒转毫秒
			vh.trafficTimeView.setText(TrafficTimeUtil.getFormatTime(model.getAdd_time()+"000"));
		}
			
		// The progress background must be an AnimationDrawable. It runs only on the row marked as
		// playing, and every other row is stopped and reset to frame 0 because a recycled row may
		// still be animating.
		final AnimationDrawable AniDraw = (AnimationDrawable) vh.progress.getBackground();
		if (model.isPlay()) {
			if (!AniDraw.isRunning()) {
				AniDraw.start();
			}
		} else {
			AniDraw.stop();
			AniDraw.selectDrawable(0);
		}
		vh.voiceLayout.setVisibility(View.VISIBLE);
		// Bar width follows the audio length; a length of 0 or less blanks the seconds text and
		// hides its logo.
		disposeVoiceLayoutSize(vh.voiceLayout, model.getAudio_second());
		if (model.getAudio_second() > 0) {
			vh.secondsView.setText(model.getAudio_second()+"");
			vh.secondsViewLogo.setVisibility(View.VISIBLE);
		} else {
			vh.secondsView.setText("");
			vh.secondsViewLogo.setVisibility(View.INVISIBLE);
		}

		// cate values 1 to 7 pick TRAFFIC_ICONS[cate-1], e.g. cate 2 uses index 1; any value below
		// 1 hides the icon.
		if (model.getCate()-1<0) {
			vh.trafficView.setVisibility(View.INVISIBLE);
		} else {
			vh.trafficView.setVisibility(View.VISIBLE);
			vh.trafficView.setBackgroundDrawable(context.getResources().getDrawable(TRAFFIC_ICONS[model.getCate()-1]));
		}

		vh.voiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting playback clears the flag on every other row so that at most one row is
				// playing, then redraws the list before telling the host and the player.
				if (!model.isPlay()) {
					for (int i = 0; i < mTrafficModelList.size(); i++) {
						// This local shadows the outer model only inside the loop, so the list
						// sent below holds the tapped row's model.
						TrafficModel model = mTrafficModelList.get(i);
						if (i == position) {
							model.setPlay(true);
						}else{
							model.setPlay(false);
						}
					}
					notifyDataSetChanged();
					setPlayItemFlag(true);
					AniDraw.start();
					
					// Any polling playback is stopped first; then the player gets a one-item list
					// with the normal play type.
					Intent stopPlayIntent = new Intent("com.wxlz.lanzhoutv.ACTION_STOP_POLLING_PLAY");
					context.sendBroadcast(stopPlayIntent);
					Intent intent = new Intent("com.wxlz.lanzhoutv.UPDATE_DATA_LIST");
					intent.putExtra("PLAY_TYPE", TrafficPlayerService.PLAY_TYPE_NORMAL);

					ArrayList<TrafficModel> arrayList = new ArrayList<TrafficModel>();
					arrayList.add(model);
					intent.putExtra("data", arrayList);
					context.sendBroadcast(intent);
				} else {
					// Stopping clears only this row's flag and animation, then asks the player to
					// stop.
					setPlayItemFlag(false);
					model.setPlay(false);
					AniDraw.stop();
					AniDraw.selectDrawable(0);
					
					Intent intent = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
					context.sendBroadcast(intent);
				}
			}
		});

		//是否是已播放
		if(model.isRead()){
			// Reports already marked as read hide the unread marker.
			vh.img_read.setVisibility(View.INVISIBLE);
		}else{
			vh.img_read.setVisibility(View.VISIBLE);
		}
		
		//加载图片部分
		if((model.getImg3_thumb()!=null&&model.getImg3_thumb().length()>0)
				||(model.getImg1_thumb()!=null&&model.getImg1_thumb().length()>0)
				||(model.getImg2_thumb()!=null&&model.getImg2_thumb().length()>0)
				){
			// Computed before the text block below, which reads this visibility to choose the text
			// view.
			vh.layout_img.setVisibility(View.VISIBLE);
		}else{
			vh.layout_img.setVisibility(View.GONE);
		}
		
		
		
		// 文字内容
		if(model.getContent()==null||"".equals(model.getContent())){
			vh.contentView.setVisibility(View.GONE);
			vh.contentView2.setVisibility(View.GONE);
		}else{
			vh.contentView.setVisibility(View.VISIBLE);
			vh.contentView.setText(model.getContent());
			vh.contentView2.setVisibility(View.VISIBLE);
			vh.contentView2.setText(model.getContent());
		}
		
		// When any thumbnail shows, only contentView2 carries the text. Otherwise contentView
		// shows it, unless the content is empty.
		if (vh.layout_img.getVisibility() == View.VISIBLE) {
			vh.contentView.setVisibility(View.GONE);
		}else if(model.getContent()!=null&&!"".equals(model.getContent())){
			vh.contentView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * 
	 * disposeVoiceLayoutSize(显示语音中间横线长度)
	 * 
	 * @param time
	 */
	private void disposeVoiceLayoutSize(RelativeLayout mRelativeLayout, int time) {
		// Splits the width between the 80dp minimum and screenWidth minus 100dp into 60 steps, one
		// per second; e.g. 1080 px at density 3 gives (1080-300-240)/60 = 9 px per second, so a
		// 30-second clip is 240+270 = 510 px wide.
		float singleSize = (screenWidth - otherWidth - minWidth) / 60;
		float addSize = singleSize * time;
		mRelativeLayout.getLayoutParams().width = (int) (minWidth + addSize);
	}
}
