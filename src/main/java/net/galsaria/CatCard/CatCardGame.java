/*
 * Runs a full-screen game activity that hosts a CatCardView with a banner ad along the bottom and
 * a preloaded interstitial ad. Both ad listeners pause the view when an ad opens and resume it
 * when the ad closes. The public ad helpers post their work through a Handler created with the
 * activity, so callers on other threads still touch the ads on the main thread. The back key
 * alternates between showing the interstitial and normal back handling.
 */
package net.galsaria.CatCard;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CatCardGame extends Activity {
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private AdView adView;
	private AdRequest adRequest;
	private CatCardView catCardView;
	private FrameLayout framelayout;
	boolean svisible;
	private Handler mHandler = new Handler();
	private AdRequest adRequest2;
	private InterstitialAd interstitial;
	private int adcnt = 0;
	private int adBannerCnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The title feature must be requested before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//ﾀｲﾄﾙを削除
		WindowManager windowmanager = (WindowManager)getSystemService(android.content.Context.WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();
		// The screen size is stored statically before the view is constructed.
		CatCardView.setWH(width, height);
		framelayout = new FrameLayout(this);
		setContentView(framelayout);
		catCardView = new CatCardView(this);
		framelayout.addView(catCardView);
		
// バナー広告
		LinearLayout linearLayout = new LinearLayout(this);			//AdView用のLayout
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);							// アドビューの広告画像サイズを設定
			adRequest = new AdRequest.Builder().build();
			linearLayout.addView(adView, FP, WC);
			linearLayout.setGravity(Gravity.BOTTOM);				// 広告の表示位置を指定
			adView.setBackgroundColor(Color.BLACK);					// 広告の背景色を指定
			adView.setBackgroundColor(Color.TRANSPARENT);				// 広告の背景色を透明に指定
			adView.loadAd(adRequest);								// 広告情報を読み込み
// 広告の呼び出しタイミングに関するイベントを受け取るリスナーを登録
			adView.setAdListener(new AdListener(){
				@Override
				public void onAdClosed() {
					// Resumes the game once the banner's full-screen content closes, pairing with
					// the pause in onAdOpened.
					catCardView.resume();
				}
				@Override
				public void onAdFailedToLoad(int error) {}
				@Override
				public void onAdLeftApplication() {}
				@Override
				public void onAdOpened() {
					catCardView.pause();
				}
				@Override
				public void onAdLoaded() {}
			});

// インタースティシャル広告の準備
		interstitial = new InterstitialAd(this);					// インタースティシャル広告の呼び出し
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		adRequest2 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest2);							// 広告を読み込み
// 広告の呼び出しタイミングに関するイベントを受け取るリスナーを登録
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {}
			@Override
	    	public void onAdClosed() {
				// Restarts the game after the interstitial is dismissed.
				catCardView.resume();
	    	}
			@Override
	    	public void onAdOpened() {
				catCardView.pause();
	    	}
		});
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FP, WC, Gravity.BOTTOM);
		// Added after catCardView, so the banner is drawn over the game, anchored to the bottom
		// edge.
		framelayout.addView(linearLayout, params);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
        super.onPause();
	}

	@Override
	public void onDestroy() {
		// The game view is torn down first, then the banner's children and the banner itself,
		// before the activity's own teardown.
		catCardView.destroy();
		adView.removeAllViews();
		adView.destroy();
		super.onDestroy();
	}

	public void onViewAd(final boolean visible) {
	    // The runnable reads the field when it runs, so two quick calls both apply the latest
	    // value.
	    svisible  = visible;
	    mHandler.post(new Runnable() {
	        public void run() {
	            if (svisible)
	                adView.setVisibility(View.VISIBLE);
	            else
	                adView.setVisibility(View.GONE);
	        }
	    });
	}
	public void loadAdInterstitial() {
	    mHandler.post(new Runnable() {
	        public void run() {
	        	// An interstitial is shown only once per load, so this fetches a fresh one for the
	        	// next showing.
	        	interstitial.loadAd(adRequest2);
	        }
	    });
	}
	public void displayInterstitial() {
	    mHandler.post(new Runnable() {
	        public void run() {
	        	// If no ad has finished loading, the call does nothing and the game keeps running.
	        	if(interstitial.isLoaded())
	        		interstitial.show();
	        }
	    });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// 一回目の戻るキーではインタースティシャル広告を表示し、二回目で終了処理に進む
			if(adcnt >= 1){
				adcnt = 0;
				catCardView.pause();
				res = super.onKeyDown(keyCode, event);
			}else{
				adcnt++;
				displayInterstitial();
			}
			return(res);
		}
		// All keys other than back get default handling.
		return super.onKeyDown(keyCode, event);
	}
}
