/*
 * Lets the user pick a place around them and send it, with a chosen range type, back to the screen
 * that opened this one. On start it locates the device, centres the map there and fills a list of
 * nearby places through a Tencent place search. Dragging the map reverse-geocodes the new centre
 * and reloads that list. Typing a keyword and pressing search shows suggestions in a second list,
 * which replaces the main panel until one is tapped and the map moves there. The handDrop flag
 * decides whether a camera stop reloads the nearby list, and the confirm button sends the range
 * and a place back in an extra bundle.
 */
package com.dalnoren.redpacket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.adapter.SearchPositionAdapter;
import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.utils.MapUtilsHelp;
import com.dalnoren.redpacket.utils.TencentLocationUtils;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;

public class SearchPositionActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mLinearMain,mLinearTopbar;
	private RelativeLayout mRelativePosition;
	private ImageView mImageArrow;
	private EditText mEditSearch;
	private TextView mTxtConfirm,mTxtPositionDis,mTxtPositionArea,mTxtPositionCity;
	private MapView mMapView;
	private TencentMap mTencentMap;
	private MapUtilsHelp mMapUtilsHelp;
	private TencentLocationUtils mLocationUtils;
	private RecyclerView mRecyclerView,mRecyclerViewKeyword;
	private SearchPositionAdapter mAdapter,mAdapterKeyword;
	/**
	 * Starts at 1 to match the city button that initView marks as selected; onClick keeps this
	 * value and the three buttons' selected states in step.
	 */
	private int mCurrRangeType = 1; // 选择范围类型  0:区域  1:城市  3:距离
	/**
	 * Set only by the delayed sizing task in onResume, so it stays null until that task first
	 * runs.
	 */
	private RelativeLayout.LayoutParams lpMap = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_position);
		mMapUtilsHelp = new MapUtilsHelp(this);
		mLocationUtils = new TencentLocationUtils(this);
		// Two adapters of the same type: mAdapter lists nearby places and holds the selection that
		// confirm reads, while mAdapterKeyword lists keyword suggestions.
		mAdapter = new SearchPositionAdapter(this);
		mAdapterKeyword = new SearchPositionAdapter(this);
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		mMapView.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Measured heights of the top bar and the range row stay zero until a layout pass has run,
		// so the map is resized after a 300 ms delay rather than directly here; this repeats on
		// every resume.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lpMap = (RelativeLayout.LayoutParams) mMapView.getLayoutParams();
				// The map fills the upper half of the screen minus the two bars. For example, a
				// screen height of 1920, a top bar of 150 and a range row of 120 give 960 − 150 −
				// 120 = 690 px.
				int mapH = Global.screenHeight/2 - mLinearTopbar.getMeasuredHeight() - mRelativePosition.getMeasuredHeight();
				lpMap.height = mapH;
				mMapView.setLayoutParams(lpMap);
			}
		},300);
	}

	/**
	 * True when the next camera stop should reload the nearby list. Map drags and keyword picks
	 * set it, and tapping a nearby entry clears it, so moving to that entry does not replace the
	 * list and lose its selection. Nothing resets it after a reload, so it stays true until a
	 * nearby entry is tapped.
	 */
	private boolean handDrop = false;
	private void initView() {
		mLinearMain = findViewById(R.id.linear_search_position_main);
		mLinearTopbar = findViewById(R.id.linear_search_position_top);
		mRelativePosition = findViewById(R.id.relative_search_position_item);
		mImageArrow = findViewById(R.id.image_search_position_topleft);
		mEditSearch = findViewById(R.id.edit_search_position_topmiddle);
		mTxtConfirm = findViewById(R.id.tv_search_position_topright);
		mTxtPositionDis = findViewById(R.id.tv_search_position_item_dis);
		mTxtPositionArea = findViewById(R.id.tv_search_position_item_area);
		mTxtPositionCity = findViewById(R.id.tv_search_position_item_city);
		mRecyclerView = findViewById(R.id.recycler_search_position);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewKeyword = findViewById(R.id.recycler_search_position_keyword);
		mRecyclerViewKeyword.setLayoutManager(new LinearLayoutManager(this));
		mMapView = findViewById(R.id.map_search_position);
		mTencentMap = mMapView.getMap();
		mTencentMap.getUiSettings().setRotateGesturesEnabled(false);
		mTencentMap.getUiSettings().setTiltGesturesEnabled(false);
		// 定位完成回调
		mLocationUtils.setOnLocationListener(new TencentLocationUtils.OnLocationComplete() {
			@Override
			public void onComplete(double lat, double lng, String city, String adcode, String address) {
				// On a location fix the map is centred and the nearby list is loaded with the city
				// the locator reported, before any drag has happened.
				mMapUtilsHelp.moveMapToLocation(mTencentMap,new LatLng(lat,lng));
				// Coordinates are narrowed to float, which getNearByData and the returned bundle
				// both use.
				getNearByData((float)lat,(float)lng,city);
			}
		}).startLocation();

		// 地图移动监听事件
		mTencentMap.addTencentMapGestureListener(new TencentMapGestureListener() {
			@Override
			public boolean onDown(float x, float y) {
				return false;
			}

			@Override
			public boolean onUp(float x, float y) {
				return false;
			}

			@Override
			public boolean onSingleTap(float x, float y) {
				return false;
			}

			@Override
			public boolean onDoubleTap(float x, float y) {
				return false;
			}

			@Override
			public boolean onLongPress(float x, float y) {
				return false;
			}

			@Override
			public boolean onScroll(float x, float y) {
				// Only scrolls set the flag; taps, flings and long presses leave it unchanged.
				handDrop = true;
				return true;
			}
			@Override
			public boolean onFling(float vx, float vy) {
				return false;
			}
			@Override
			public void onMapStable() {

			}
		});
		mTencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
			}
			@Override
			public void onCameraChangeFinished(final CameraPosition cameraPosition) {
				// Only camera stops after a drag or a keyword pick trigger a reload; moves started
				// from a nearby-list tap are skipped.
				if(handDrop){
					final float lat = (float) cameraPosition.target.latitude;
					final float lng = (float) cameraPosition.target.longitude;
					// 逆地址解析
					Geo2AddressParam param = new Geo2AddressParam().location(
							new Location().lat(lat).lng(lng));
					// The centre is reverse-geocoded to get its city name, which getNearByData
					// uses as its keyword. On failure the list keeps its previous contents.
					TencentSearch tencentSearch = new TencentSearch(SearchPositionActivity.this);
					tencentSearch.geo2address(param, new HttpResponseListener() {
						@Override
						public void onSuccess(int statusCode, BaseObject object) {
							Geo2AddressResultObject resultObject = (Geo2AddressResultObject)object;
							getNearByData(lat,lng,resultObject.result.ad_info.city);
						}

						@Override
						public void onFailure(int statusCode, String responseString, Throwable throwable) {
						}
					});
				}
			}
		});

		mAdapter.setOnItemClickListener(new SearchPositionAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				// Cleared before the map moves, so the camera stop this causes does not reload the
				// list and reset its selection.
				handDrop = false;
				SearchResultObject.SearchResultData data = (SearchResultObject.SearchResultData)view.getTag();
				mMapUtilsHelp.moveMapToLocation(mTencentMap,new LatLng(data.location.lat,data.location.lng));
			}
		});

		mAdapterKeyword.setOnItemClickListener(new SearchPositionAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				// Set so the camera stop after this move reloads the nearby list around the chosen
				// suggestion.
				handDrop = true;
				mLinearMain.setVisibility(View.VISIBLE);
				mRecyclerViewKeyword.setVisibility(View.GONE);
				// Clearing the text and moving focus to the top bar lets the search box gain focus
				// again on the next tap, and that is what reopens the keyword list.
				mEditSearch.setText("");
				mLinearTopbar.requestFocus();
				mLinearTopbar.findFocus();
				mLinearTopbar.setFocusable(true);
				mLinearTopbar.setFocusableInTouchMode(true);
				SearchResultObject.SearchResultData data = (SearchResultObject.SearchResultData)view.getTag();
				mMapUtilsHelp.moveMapToLocation(mTencentMap,new LatLng(data.location.lat,data.location.lng));
			}
		});
		//输入栏的焦点监听
		mEditSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus switches panels. Losing focus does nothing, so the keyword
				// list stays visible until a suggestion is tapped.
				if(hasFocus){
					mLinearMain.setVisibility(View.GONE);
					mRecyclerViewKeyword.setVisibility(View.VISIBLE);
				}
			}
		});
		//关键字搜索
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action runs a query and is consumed with true; other actions
				// return false and get default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) mEditSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus supplies the window token, which relies on a view having
					// focus; that holds while the search box is being edited.
					imm.hideSoftInputFromWindow(SearchPositionActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String keyWord = v.getText().toString();
					SuggestionParam param = new SuggestionParam().keyword(keyWord);
					new TencentSearch(SearchPositionActivity.this).suggestion(param, new HttpResponseListener() {
						@Override
						public void onSuccess(int statusCode, BaseObject object) {
							SuggestionResultObject resultObject = (SuggestionResultObject)object;
							// A null data list leaves the previous suggestions in place, and
							// failures are ignored.
							if(resultObject.data != null){
								List<SuggestionResultObject.SuggestionData> data = resultObject.data;
								List<SearchResultObject.SearchResultData> list = new ArrayList<>();
								for(int i=0; i<data.size();i++){
									// SearchResultData is a non-static inner class, so a throwaway
									// SearchResultObject is built to own each instance. Only
									// address, title and location are copied, which lets the same
									// adapter show suggestions in the form of search results.
									SearchResultObject.SearchResultData val = new SearchResultObject().new SearchResultData();
									val.address = data.get(i).address;
									val.title = data.get(i).title;
									val.location = data.get(i).location;
									list.add(val);
								}
								mAdapterKeyword.setList(list);
								mRecyclerViewKeyword.setAdapter(mAdapterKeyword);
							}
						}
						@Override
						public void onFailure(int statusCode, String responseString, Throwable throwable) {
						}
					});
					return true;
				}
				return false;
			}
		});

		mTxtPositionCity.setSelected(true);
		mImageArrow.setOnClickListener(this);
		mTxtConfirm.setOnClickListener(this);
		mTxtPositionDis.setOnClickListener(this);
		mTxtPositionArea.setOnClickListener(this);
		mTxtPositionCity.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The range buttons act as a radio group: each one sets mCurrRangeType to 3, 0 or 1,
		// selects itself and deselects the other two.
		switch (view.getId()){
			case R.id.image_search_position_topleft:
				finish();
				break;
			case R.id.tv_search_position_item_dis:
				mCurrRangeType = 3;
				mTxtPositionDis.setSelected(true);
				mTxtPositionArea.setSelected(false);
				mTxtPositionCity.setSelected(false);
				break;
			case R.id.tv_search_position_item_area:
				mCurrRangeType = 0;
				mTxtPositionDis.setSelected(false);
				mTxtPositionArea.setSelected(true);
				mTxtPositionCity.setSelected(false);
				break;
			case R.id.tv_search_position_item_city:
				mCurrRangeType = 1;
				mTxtPositionDis.setSelected(false);
				mTxtPositionArea.setSelected(false);
				mTxtPositionCity.setSelected(true);
				break;
			case R.id.tv_search_position_topright:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The range travels as a string such as "1", and the receiver reads it back with
				// getString.
				bundle.putString("range",mCurrRangeType+"");
				// Returns the item selected in the nearby list, not the keyword list or the map
				// centre. lat and lng are stored as floats.
				// With no nearby place listed yet there is nothing to return, and the tap is ignored.
				if (mAdapter.getList().isEmpty()) break;
				SearchResultObject.SearchResultData searchResultData = mAdapter.getList().get(mAdapter.getCurrSelectIndex());
				bundle.putFloat("lat",searchResultData.location.lat);
				bundle.putFloat("lng",searchResultData.location.lng);
				bundle.putString("address",searchResultData.address);
				intent.putExtra("data",bundle);
				// SendRedpacketActivity checks for 10030 in onActivityResult and reads this "data"
				// bundle.
				this.setResult(10030, intent);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 周边搜索
	 * @param lat
	 * @param lng
	 * @param city
	 */
	private void getNearByData(float lat, float lng, String city) {
		// Asks for up to 20 places within 3000 m of the point, using the city name as keyword,
		// limited to the listed categories and passing orderby(true). A successful response
		// replaces the nearby list and reattaches the adapter.
		TencentSearch tencentSearch = new TencentSearch(this);
		SearchParam.Nearby searchArea = new SearchParam.Nearby()
				.point(new Location(lat, lng));	//设置中心点坐标
		searchArea.r(3000);
		SearchParam param = new SearchParam()
				.keyword(city)
				.page_size(20)
				.orderby(true)
				.boundary(searchArea).filter("美食","购物","娱乐休闲","医疗保健","酒店宾馆","旅游景点","房产小区");
		tencentSearch.search(param, new HttpResponseListener() {
			@Override
			public void onFailure(int statusCode, String responseString, Throwable throwable) {
				Log.e("onFailure", responseString);
			}

			@Override
			public void onSuccess(int statusCode, BaseObject object) {
				// A null result object or null data list leaves the current list unchanged;
				// failures are only logged.
				if(object==null){
					return;
				}
				SearchResultObject resultObject = (SearchResultObject)object;
				if(resultObject.data==null){
					return;
				}
				List<SearchResultObject.SearchResultData> list = resultObject.data;
				mAdapter.setList(list);
				mRecyclerView.setAdapter(mAdapter);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each lifecycle callback is forwarded to the MapView so the map follows the activity's
		// state.
		mMapView.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
		mMapView.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The my-location layer is switched off only if it was enabled.
		if (mTencentMap.isMyLocationEnabled()) {
			mTencentMap.setMyLocationEnabled(false);
		}
	}
}
