/*
 * Shows a web page in a WebView; the "Type" extra picks between ads, notices, event or course
 * details and payment pages. setTitle builds the URL and title, calls init to configure the
 * WebView, then loads the page through signToShopCity. The URL of the first page to finish loading
 * is kept in urlnow. The back icon returns to MainActivity from that page or from the payment host
 * checked in onClick, and otherwise steps back in history. A finished page at the pay-success URL
 * also returns to MainActivity.
 */
package com.solravio.shys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solravio.shys.util.ImageMD5;

public class WebViewActivity extends Activity {
	private WebView wbView;
	private TextView title = null;
	private String titles = "";
	private ImageView person_back;
	private ProgressBar bar;
	/**
	 * True only for Type 6; when leaving through the back icon it makes MainActivity.INDEX 4
	 * instead of 0.
	 */
	private boolean jumpflag = false;
	private String url = "";
	/**
	 * Static, so both are shared by all instances; urlnow is set once per instance, on its first
	 * finished page, because isfirst is an instance field.
	 */
	private static String  urlnow="";//保存当前网址
	private static String  scsurl ="";//支付成功后的URl
	private  boolean isfirst = true;//是否第一次进入
	
	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View view) {
			switch (view.getId()) {
			// 返回图标
			case R.id.person_back:
				int temp = 0;
				if (jumpflag == true) {
					temp = 4;
				}
				if (wbView.getUrl().equals(urlnow)||wbView.getUrl().startsWith("https://mclient.alipay.com")) {

					Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
					WebViewActivity.this.startActivity(intent);
					WebViewActivity.this.finish();
					WebViewActivity.this.overridePendingTransition(
							R.anim.enter_lefttoright, R.anim.out_lefttoright);
					MainActivity.INDEX = temp;
					jumpflag = false;
				} else {
					wbView.goBack();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewvideo);
		title = (TextView) findViewById(R.id.title);
		person_back = (ImageView) findViewById(R.id.person_back);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		person_back.setOnClickListener(listener);
		wbView = (WebView) findViewById(R.id.web_show);
		wbView.setWebChromeClient(new WebChromeClient());
		// Runs init() and starts the first load; the client set just below replaces the
		// WebViewClient init() installed, so page-finish callbacks go to it.
		setTitle();
		wbView.setWebViewClient(new WebViewClient()
		{
			@Override
		    public void onPageFinished(WebView view, String url) {
				scsurl=wbView.getUrl();
				
				if(isfirst)
				{
					urlnow=wbView.getUrl();
				}
				isfirst=false;
				
				// An exact string match, so the same page with a query string or another scheme
				// does not trigger the return.
				if(scsurl.equals("http://app.videoapp.example/PaySuccess.aspx"))
				{
					Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
					WebViewActivity.this.startActivity(intent);
					WebViewActivity.this.finish();
					WebViewActivity.this.overridePendingTransition(
							R.anim.enter_lefttoright, R.anim.out_lefttoright);
					jumpflag = false;
				}
		         super.onPageFinished(view, url);
		     }
		});
		
	}

	private void setTitle() {
		String  aurl="";
		Bundle bundle = getIntent().getExtras();
		int pageType = bundle.getInt("Type");
		url = "";
		// Types 0–4, 10 and 11 load the showNewsId extra as a full URL; 5, 8 and 9 append it as id
		// to the news page; 6 and 7 append it as oid to the payment page, titled from the Money
		// extra; an unlisted type leaves title and URL empty.
		switch (pageType) {
		case 0:
			titles = "广告";
			 url = bundle.getString("showNewsId");
			break;
		// 广告
		case 1:
			titles = "广告";
			url = bundle.getString("showNewsId");
			break;
		case 2:
			titles = "广告";
			url = bundle.getString("showNewsId");
			break;
		case 3:
			titles = "广告";
			url = bundle.getString("showNewsId");
			break;
		case 4:
			titles = "广告";
			url = bundle.getString("showNewsId");
			break;
		// 公告详情
		case 5:
			titles = "公告详情";
			url = "http://app.videoapp.example/newsinfo.aspx?id="
					+ bundle.getString("showNewsId");
			
			break;

		// 淘宝
		case 6:
			jumpflag = true;
			aurl = bundle.getString("showNewsId");
			url = "http://app.videoapp.example/taobao.aspx?oid="
					+ aurl;
			setPayTitle(bundle.getString("Money"));
			break;
		case 7:
			jumpflag = false;
			aurl = bundle.getString("showNewsId");
			
			url = "http://app.videoapp.example/taobao.aspx?oid="
					+ aurl;
			setPayTitle(bundle.getString("Money"));
			wbView.loadUrl(url);
			break;
		// 赛事详情
		case 8:
			titles = "赛事详情";
			url = "http://app.videoapp.example/newsinfo.aspx?id="
					+ bundle.getString("showNewsId");
			break;
		// 课程详情
		case 9:
			titles = "课程详情";
			url = "http://app.videoapp.example/newsinfo.aspx?id="
					+ bundle.getString("showNewsId");
			break;
		//  首页广告
		case 10:
			titles = "首页广告";
			url = bundle.getString("showNewsId");
			break;
			
			case 11:
				titles = "底部广告";
				url = bundle.getString("showNewsId");
				break;
		}
		title.setText(titles);
		init();
		// onCreate is already on the UI thread, so runOnUiThread runs this immediately instead of
		// queuing it.
		runOnUiThread(new Runnable() {
			public void run() {
		signToShopCity(url);
			}
		});
	}

	/**
	 * Codes "1" to "4" give monthly, quarterly, half-year and yearly membership titles; any other
	 * value is shown as an amount, so "30" gives "您在支付30元".
	 */
	private void setPayTitle(String payValue) {
		if (payValue.equals("1")) {
			titles = "月费会员";
		} else {
			if (payValue.equals("2")) {
				titles = "季费会员";
			} else {
				if (payValue.equals("3")) {
					titles = "半年会员";
				} else {
					if (payValue.equals("4")) {
						titles = "年费会员";
					} else {
						titles = "您在支付" + payValue + "元";
					}
				}
			}
		}
	}
	
	// 直接转到登陆页面
	private void signToShopCity(String targetUrl) {
		// Only URLs containing productList.aspx past the first character take this branch, which
		// loads the login endpoint instead of the target URL.
		if(targetUrl.indexOf("productList.aspx")>0)
		{
			SharedPreferences preference = getSharedPreferences("login_info", MODE_PRIVATE);
			String phoneNum = preference.getString("phoneNum", "");
			String phonePwd = preference.getString("uPwd", "");
			// With phoneNum p and password w, sSignStr is account=p&pwd=w, and key is the MD5 of
			// account=p&pwd=w&key= followed by the constant.
			String sSignStr = "account=" + phoneNum + "&" + "pwd=" + phonePwd;
			String logUrlStr = "http://www.videoapp.example/wap/ajax/asynLogin.ashx?" + sSignStr
					+ "&key="
					+ ImageMD5.getMD5(sSignStr + "&key=" + "SIGN_KEY_PLACEHOLDER");

			wbView.loadUrl(logUrlStr);
		}
		else
		{
			wbView.loadUrl(targetUrl);
			
		}
	
	}
	
	/**
	 * Holds the page's pending upload callback; a new chooser request overwrites it, and
	 * onActivityResult clears it after answering.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int FILECHOOSER_RESULTCODE = 1;
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		wbView.getSettings().setJavaScriptEnabled(true);
		wbView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
		wbView.getSettings().setAllowFileAccess(true);
		// 启用cookie的
		CookieManager.getInstance().setAcceptCookie(true);
		wbView.setWebViewClient(new WebViewClient() {
			
			// 证书错误时拒绝加载
			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
			 
			// Loads every link in this same WebView; returning true stops the system from handling
			// it.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
			}

		});
		wbView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					bar.setVisibility(ProgressBar.GONE);
				} else {
					// The bar reappears only from INVISIBLE; once set GONE at 100, this check
					// leaves it hidden on later loads.
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(ProgressBar.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);

			}

			// Each overload stores the callback and opens a chooser under FILECHOOSER_RESULTCODE;
			// the two-argument one accepts any type, the others only images.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );

			}

			public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent( Intent.ACTION_GET_CONTENT );
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser( i, "File Browser" ),
						FILECHOOSER_RESULTCODE );
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}
			
			 @Override
			   public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
			    return super.onJsAlert(view, url, message, result);
			   }
		});

	}
	
	// 把用户选中的文件（取消时为null）交给网页的上传回调，否则网页一直等待
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
			mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
			mUploadMessage = null;
		}
	}
	
}
