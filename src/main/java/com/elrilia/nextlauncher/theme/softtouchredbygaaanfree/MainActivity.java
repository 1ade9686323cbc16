/*
 * Shows a theme's start screen: a web page loads in a WebView behind a loading screen, and when it
 * first finishes loading, the manager, prime and exit buttons appear. Tapping the manager button
 * runs OpenManager, which hides the loading screen, enables the side menu button and sets
 * managerOpened. That flag then changes how later page loads and back presses behave. The apply
 * button hands this theme to an installed launcher, or shows a dialog that points to the trial
 * launcher when none is installed. The wallpaper panel opens and closes by animating its layout
 * height, and its full height is measured once on the first draw.
 */
package com.elrilia.nextlauncher.theme.softtouchredbygaaanfree;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sidemenu.SideMenu;

import java.io.IOException;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity
{

	WebView webView;
	ProgressBar progressBar;
	/**
	 * Starts at 0, and OpenManager sets it to 1. onPageFinished and onBackPressed both read it. No
	 * shown code sets it back to 0, so the change is one-way for this activity instance.
	 */
	int managerOpened = 0;
	View loadingScreen;
	View menuLeftButton;
	Button openManagerButton;
	Button exitButton;
	Button closeHomeButton;
	Button primeButton;
	LinearLayout wallpaperPanel;
	LinearLayout wallpaperButton;
	SideMenu leftMenu;
	private AdView adView;
	private InterstitialAd interstitialAd;
	/**
	 * Stays null until the wallpaper panel's first pre-draw. After that, the same animator from 0
	 * to the measured height is reused for every expand.
	 */
	ValueAnimator expandAnimator;
	/**
	 * Assigned only when apply finds neither launcher package. buttonDialogNo and buttonDialogYes
	 * dismiss it, so they depend on that dialog having been created first.
	 */
	AlertDialog dialog = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
	    adView = (AdView) findViewById(R.id.ad_view);
	    // The banner and the interstitial share one AdRequest. The interstitial starts loading
	    // here so that showAd can display it later, once loading has finished.
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    interstitialAd.loadAd(adRequest);
	    menuLeftButton = (LinearLayout)findViewById(R.id.buttonMenuLeft);
	    openManagerButton = (Button) findViewById(R.id.btnOpenManager);
	    exitButton = (Button) findViewById(R.id.btnExit);
	    closeHomeButton = (Button) findViewById(R.id.btnCloseHome);
	    primeButton = (Button) findViewById(R.id.btnPrime);
	    // The side menu button stays disabled until OpenManager enables it, so the menu cannot be
	    // toggled from it while the loading screen is up.
	    menuLeftButton.setEnabled(false);
	    leftMenu = new SideMenu(this);  
	    leftMenu.setMenuLayout(R.layout.left_menu);
	    Display display = getWindowManager().getDefaultDisplay();  
		Point size = new Point();  
		display.getSize(size);
		int width = size.x;
		int height = size.y;
	    LinearLayout menuLeftLinearLayout = (LinearLayout)findViewById(R.id.menu2);
	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuLeftLinearLayout.getLayoutParams();
		// Sets the menu width from the screen size. In portrait on a 1080x1920 screen, width =
		// 1080 - 1080/3 = 720, which is two thirds of the width. In landscape on 1920x1080, height
		// = 1080/3 = 360 and width = 1080 - 360 = 720, which is two thirds of the screen height.
		if (this.getResources().getConfiguration().orientation == 
				Configuration.ORIENTATION_PORTRAIT)
		{
			width = width / 3;
			width = size.x - width;
		}
		else
		{
			height = height / 3;
			width = size.y - height;
		}
		// Writes into the layout params object returned by getLayoutParams rather than assigning a
		// new one.
		params.width = width;
		wallpaperPanel = (LinearLayout)findViewById(R.id.wallpaperTest);
		wallpaperButton = (LinearLayout)findViewById(R.id.menuButtonNew);
	    progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	    loadingScreen = findViewById(R.id.loadingScreen);
	    // These buttons stay hidden until onPageFinished reveals them after the first page load.
	    openManagerButton.setVisibility(View.GONE);
	    exitButton.setVisibility(View.GONE);
	    primeButton.setVisibility(View.GONE);
	    webView = (WebView)findViewById(R.id.webview);
	    // MainWebViewClient keeps pages of the theme site inside this WebView and sends every
	    // other link to an outside app.
	    webView.setWebViewClient(new MainWebViewClient());
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.loadUrl("https://theme-site.example/");
	    webView.setBackgroundColor(
	    		Color.parseColor("#0b0b0b"));
	    webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setWebChromeClient(new WebChromeClient() 
		{
	        public void onProgressChanged(WebView view, int progress) 
	        {
	            // WebView reports progress from 0 to 100, which is passed straight to the progress
	            // bar. onPageFinished hides the bar only while managerOpened is 0.
	            progressBar.setProgress(progress);
	        }
	    });
		final View applyButton = findViewById(R.id.applyButton);
		applyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				webView.clearCache(true);
				// Each lookup sits in its own try block, and a failure leaves the intent null.
				// getLaunchIntentForPackage also returns null when the package is not installed,
				// so null here means "cannot launch".
				Intent fullThemeLaunch = null;
				try
				{
			        fullThemeLaunch = getPackageManager()
			        		.getLaunchIntentForPackage(
			        		"com.elrilia.nextlauncher");
				} catch (Exception e) {};
				Intent trialThemeLaunch = null;
				try
				{
					trialThemeLaunch = getPackageManager()
							.getLaunchIntentForPackage(
							"com.elrilia.nextlauncher.trial");
				} catch (Exception e) {};
				// The trial package is checked first. If both launchers are installed, the trial
				// launcher is the one that receives the broadcast and gets started.
				if (trialThemeLaunch != null)
				{
					Intent startThemeIntent = getPackageManager()
							.getLaunchIntentForPackage(
									"com.elrilia.nextlauncher.trial");
					if (startThemeIntent != null)
					{
						// The broadcast carries type 1 and this app's own package name. It is sent
						// before the launcher is started, and then finish closes this activity.
						Intent it = new Intent("com.gau.go.launcherex.MyThemes.mythemeaction");            
				        it.putExtra("type", 1);
				        it.putExtra("pkgname", getApplicationContext()
				        		.getPackageName());
				        MainActivity.this.sendBroadcast(it);
				        Toast.makeText(MainActivity.this, 
								MainActivity.this.getResources()
								.getString(R.string.Done), 
			            				Toast.LENGTH_LONG).show();
			        	startActivity(startThemeIntent);
			        	finish();
					}
				}
				else if (fullThemeLaunch != null)
				{
					Intent startThemeIntent = getPackageManager()
							.getLaunchIntentForPackage(
									"com.elrilia.nextlauncher");
					if (startThemeIntent != null)
					{
						Intent it = new Intent("com.gau.go.launcherex.MyThemes.mythemeaction");            
				        it.putExtra("type", 1);
				        it.putExtra("pkgname", getApplicationContext()
				        		.getPackageName());
				        MainActivity.this.sendBroadcast(it);
				        Toast.makeText(MainActivity.this, 
								MainActivity.this.getResources()
								.getString(R.string.Done), 
			            				Toast.LENGTH_LONG).show();
			        	startActivity(startThemeIntent);
			        	finish();
					}
				}
				else
				{
					// This branch runs only when neither launcher can be launched. The dialog is
					// kept in the field so the dialog button handlers can dismiss it.
					LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
					final View dialogView = inflater.inflate(R.layout.dialog, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setView(dialogView);
					dialog = builder.create();
					dialog.show();
				}
			}
		});
		final View googleButton = findViewById(R.id.googleButton);
		googleButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://social.example/author/posts"));
				// ACTION_VIEW hands the link to whatever app handles it. Unlike the WebView
				// client, this call does not catch ActivityNotFoundException.
				startActivity(i);
			}
		});
		final View emailButton = findViewById(R.id.emailButton);
		emailButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("mailto:contact@mail.example"));
				startActivity(i);
			}
		});
		final View menuExitButton = findViewById(R.id.exitButton);
		menuExitButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Clears the WebView cache, including disk files, before the activity closes, as
				// the apply button also does.
				webView.clearCache(true);
				finish();
			}
		});
		menuLeftButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Each tap flips the side menu between open and closed.
						leftMenu.toggle();
					}
				});
		final View setWall1 = findViewById(R.id.setWall1);
		setWall1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The wallpaper is set from a bundled drawable. On an IOException no toast is shown
			    // and the activity stays open.
			    WallpaperManager myWallpaperManager 
			    = WallpaperManager.getInstance(getApplicationContext());
			    try {
			    	myWallpaperManager.setResource(R.drawable.wall1);
			    	
			    	
			    } catch (IOException e) {
			    	e.printStackTrace();
			    	return;
			    }
	        	Toast.makeText(MainActivity.this, 
	        			MainActivity.this.getResources()
	        			.getString(R.string.wallpaper_set), 
	        					Toast.LENGTH_LONG).show();
	        	finish();
			}
		});
		final View setWall2 = findViewById(R.id.setWall2);
		setWall2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Works the same way as the first wallpaper button, but uses the second bundled
			    // drawable.
			    WallpaperManager myWallpaperManager 
			    = WallpaperManager.getInstance(getApplicationContext());
			    try {
			    	myWallpaperManager.setResource(R.drawable.wall2);
			    	
			    	
			    } catch (IOException e) {
			    	e.printStackTrace();
			    	return;
			    }
	        	Toast.makeText(MainActivity.this, 
	        			MainActivity.this.getResources()
	        			.getString(R.string.wallpaper_set), 
	        					Toast.LENGTH_LONG).show();
	        	finish();
			}
		});
		final View setWall3 = findViewById(R.id.setWall3);
		setWall3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Works the same way as the first wallpaper button, but uses the third bundled
			    // drawable.
			    WallpaperManager myWallpaperManager 
			    = WallpaperManager.getInstance(getApplicationContext());
			    try {
			    	myWallpaperManager.setResource(R.drawable.wall3);
			    	
			    	
			    } catch (IOException e) {
			    	e.printStackTrace();
			    	return;
			    }
	        	Toast.makeText(MainActivity.this, 
	        			MainActivity.this.getResources()
	        			.getString(R.string.wallpaper_set), 
	        					Toast.LENGTH_LONG).show();
	        	finish();
			}
		});
		final View setWall4 = findViewById(R.id.setWall4);
		setWall4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Works the same way as the first wallpaper button, but uses the fourth bundled
			    // drawable.
			    WallpaperManager myWallpaperManager 
			    = WallpaperManager.getInstance(getApplicationContext());
			    try {
			    	myWallpaperManager.setResource(R.drawable.wall4);
			    	
			    	
			    } catch (IOException e) {
			    	e.printStackTrace();
			    	return;
			    }
	        	Toast.makeText(MainActivity.this, 
	        			MainActivity.this.getResources()
	        			.getString(R.string.wallpaper_set), 
	        					Toast.LENGTH_LONG).show();
	        	finish();
			}
		});
		// This runs only once, on the first draw. The panel is measured with no size limit, and
		// that full height is fixed into expandAnimator. expandMenu needs this animator to exist,
		// so the wallpaper button cannot expand the panel before the first draw.
		wallpaperPanel.getViewTreeObserver().addOnPreDrawListener(
		        new ViewTreeObserver.OnPreDrawListener() {
		            @Override
		            public boolean onPreDraw() 
		            {
		                // Remove the listener to prevent being called again
		            	wallpaperPanel.getViewTreeObserver().removeOnPreDrawListener(this);

		                // Start with the panel hidden
		            	wallpaperPanel.setVisibility(View.GONE);

		                // Measure the wallpaper panel
		                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		                // Because both specs are UNSPECIFIED, the measured height is the panel's
		                // natural content height, not clipped by its parent.
		                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		                wallpaperPanel.measure(widthSpec, heightSpec);

		                // Create the expand animator
		                expandAnimator = createHeightAnimator(0, wallpaperPanel.getMeasuredHeight());

		                // Returning true lets this first draw go ahead, now with the panel hidden.
		                return true;
		            }
		        });
		wallpaperButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// The panel stays VISIBLE while the collapse animation runs, because it only
				// becomes GONE when that animation ends. So a tap during a collapse starts another
				// collapse from the current height, and only a fully closed panel expands.
				if (wallpaperPanel.getVisibility() == View.GONE)
				{
					 expandMenu();
				}
				else
				{
		           collapseMenu();
				}
			}
		});
	}
	
	/**
	 * The panel is made visible before the animation starts so that each height update is laid out
	 * and drawn. Every expand starts from height 0, whatever the height was before.
	 */
	private void expandMenu() 
	{
        // Make the panel visible and grow it to its measured height
		wallpaperPanel.setVisibility(View.VISIBLE);
        // Depends on expandAnimator having been created by the pre-draw listener in onCreate.
        expandAnimator.start();
    }
    
    /**
     * Each collapse builds a new animator that starts from the panel's current height. Ending with
     * GONE is what makes the next wallpaper button click expand the panel again.
     */
    private void collapseMenu() 
    {
        // Create the collapse animator
        ValueAnimator collapseAnimator = createHeightAnimator(wallpaperPanel.getHeight(), 0);

        // Add a listener to hide the panel after collapse animation ends
        collapseAnimator.addListener(new Animator.AnimatorListener() 
        {
        	
            @Override
            public void onAnimationEnd(Animator animation) 
            {
            	wallpaperPanel.setVisibility(View.GONE);
            }

			@Override
			public void onAnimationCancel(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }

			@Override
			public void onAnimationStart(Animator animation) { }
        });

        // Start the animation
        collapseAnimator.start();
    }
    
    // Creates height animator from a start value to an end value and returns the animator without starting it.
    private ValueAnimator createHeightAnimator(int start, int end)
    {
        // Steps an int from start to end, for example from 0 to a measured height of 600. Each
        // frame's value becomes the panel height.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() 
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) 
            {
                // Apply the animated height
                int value = (Integer) valueAnimator.getAnimatedValue();
                // The params are fetched, changed and set back on every frame. Calling
                // setLayoutParams is what makes the view lay itself out again at the new height.
                ViewGroup.LayoutParams layoutParams = wallpaperPanel.getLayoutParams();
                layoutParams.height = value;
                wallpaperPanel.setLayoutParams(layoutParams);
            }
        });

        return animator;
    }
    
    /**
     * Shows the interstitial only if it has finished loading. If it has not, nothing is shown and
     * no new load is requested.
     */
    public void showAd()
    {
        if (interstitialAd.isLoaded())
        {
        	interstitialAd.show();
        }
    }
	
	public class MainWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
		    Uri uri = Uri.parse(url);
		    if ("theme-site.example".equals(uri.getHost()))
		    {
		    	if ("https".equalsIgnoreCase(uri.getScheme()))
		    		return false;
		    	// Returning true at the end stops WebView from loading the original URL, so only
		    	// the rewritten https URL is fetched.
		    	view.loadUrl(uri.buildUpon().scheme("https").build().toString());
		    }
		    else
		    {
		    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	try
		    	{
		    		startActivity(i);
		    	}
		    	catch (ActivityNotFoundException e)
		    	{
		    		// No installed app opens this link, so it is left alone.
		    	}
		    }
			// Reached for every URL except https links on the site host. In those cases this
			// client has already handled the URL or dropped it.
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Applies only before OpenManager has run. Page loads after the manager is open leave
			// the buttons as OpenManager set them.
			if (managerOpened == 0)
			{
		        progressBar.setVisibility(View.GONE);
		        closeHomeButton.setVisibility(View.GONE);
			    openManagerButton.setVisibility(View.VISIBLE);
			    primeButton.setVisibility(View.VISIBLE);
			    exitButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The public void method taking a View fits the signature Android requires for handlers named
	 * in a layout's onClick attribute.
	 */
	public void OpenManager(View view)
	{
		// Tries to show the interstitial, then unlocks the side menu button and removes the
		// loading screen.
		showAd();
		managerOpened = 1;
		menuLeftButton.setEnabled(true);
	    loadingScreen.setVisibility(View.GONE);
	    primeButton.setVisibility(View.GONE);
	}
	/**
	 * Like btnCloseHome, this only closes the activity, without clearing the WebView cache.
	 */
	public void btnExit(View view)
	{
		finish();
	}
	public void btnCloseHome(View view)
	{
		finish();
	}
	public void btnPrime(View view)
	{
		// Opens the store listing for the full version of this theme with ACTION_VIEW.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://play.google.com/store/apps/details?id="
						+ "com.elrilia.nextlauncher.theme.softtouchredfull"));	
		startActivity(i);
	}
	
	public void buttonDialogNo(View view)
	{
		// Throws a NullPointerException if called before the apply button has created the dialog.
		dialog.dismiss();
	}
	
	public void buttonDialogYes(View view)
	{
		// Dismisses the dialog before leaving, then opens the trial launcher's store listing.
		dialog.dismiss();
		Intent i = new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://play.google.com/store/apps/details?id="
						+ "com.elrilia.nextlauncher.trial"));	
		startActivity(i);
	}
	@Override
	public void onBackPressed()
	{
		// Until the manager is opened, back does nothing, because super.onBackPressed is not
		// called and the activity stays open. After that, back steps through the WebView's history
		// first. When there is no history left, it toggles the side menu instead of closing the
		// activity.
		if (managerOpened == 0)
	    {
	       
	    }
		else
	    {
	    	if (webView.canGoBack())
	    	{
	    		webView.goBack();
	    	}
	    	else
	    	{
	    		leftMenu.toggle();
	    	}
	    }
	}
}
