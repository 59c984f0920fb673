/*
 * Shows the dish menu for ordering in one of two modes picked by a saved preference: a picture
 * mode with a dish list beside a swipeable pager of large images, and a category mode with one
 * grid per dish type stacked in a scroll view. Setup builds a button per dish type from the local
 * database and reads any tables and already-selected dishes from the Intent. A background task
 * then loads every type's dishes and inflates the view stub for the saved mode, whose inflate
 * listener finishes that mode's setup. The selected-dish list is shared by the grid adapters, the
 * pager labels and the totals bar. Dish dialogs and the order screen report back through
 * onActivityResult, which updates that list and recomputes count and price.
 */
package com.evsaria.padorderdishmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evsaria.padorderdishmanager.AppConfig;
import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.adapter.ListDishesAdapter;
import com.evsaria.padorderdishmanager.adapter.SelectGridAdapter;
import com.evsaria.padorderdishmanager.api.PrefUtils;
import com.evsaria.padorderdishmanager.bean.DishInfo;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;
import com.evsaria.padorderdishmanager.bean.TableInfo;
import com.evsaria.padorderdishmanager.bean.TypeOfDishInfo;
import com.evsaria.padorderdishmanager.common.OtherUtil;
import com.evsaria.padorderdishmanager.db.DBHelper;
import com.evsaria.padorderdishmanager.view.Menu2ItemView;
import com.evsaria.padorderdishmanager.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 主菜单  点菜界面
 *
 */
@ContentView(R.layout.activity_order_dish3)
public class OrderDishActivity extends BaseActivity {

    /**
     *  接收来自桌台界面的数据
     */
    private ArrayList<SelectedDishInfo> listsSelectedDishInfos = new ArrayList<>();
    /**
     * Tables from the "tables" extra; null when the Intent carries none. A request-code-2 result
     * replaces it, and it is passed on whenever the order screen is opened.
     */
    private ArrayList<TableInfo> listsTableInfos = new ArrayList<>();
    /**
     * Read from the "isFromTable" extra. When 1, the order button hands the selection back to the
     * caller with setResult instead of starting the order screen.
     */
    private int isFromTable = 0;  //0点菜，不是来自桌台  1来之桌台的点菜

    /**
     * Lives inside the picture-mode layout, so it stays null until initMenu1 runs after that stub
     * is inflated.
     */
    private ListView lvDishLists;
    private EditText etSearch;
    /**
     * Wraps listsSingleOfDishInfos itself, so clear/addAll on that list shows up after a notify.
     * It is created in initMenu1, which picture-mode paths of dishesTypeClick rely on.
     */
    private ListDishesAdapter listDishAdapter;
    private Context context;
    /**
     * Set to the newest instance in onCreate.
     */
    public static OrderDishActivity instance = null;
    /**
     * Dish types in database order. Index i here matches the i-th type button,
     * listsTypeOfDishesView, listsSelectedAdapter and row i of positionOfScrollItem.
     */
    public ArrayList<TypeOfDishInfo> listsTypeOfDishInfos = new ArrayList<>();

    private DBHelper dbHelper;

    private TextView tvPagination;
    /**
     * Dishes of the current type or search result; backs both the list adapter and the pager, and
     * is cleared and refilled on each dishesTypeClick.
     */
    private ArrayList<DishInfo> listsSingleOfDishInfos = new ArrayList<>();

    private ViewPager viewPager;

    /**
     * Holds the type buttons built in initPublicDataAndView; its children are the Views passed as
     * v to dishesTypeClick.
     */
    @ViewInject(R.id.dishes_types_ll)
    private LinearLayout dishesTypesLl;

    /**
     * Last type button chosen. It is re-highlighted and its dishes reloaded when the mode is
     * switched or the search box is emptied.
     */
    private View oldView;

    //快速点菜字段
    private TextView tvDishName;
    /**
     * The "ordered" label; shown with the count only when the current dish has a count above zero.
     */
    private TextView tvOrderDishOfQuantity;
    /**
     * Page titles, parallel to listsView: entry i is the name of dish i in listsSingleOfDishInfos.
     */
    private List<String> listsTitleNameOfEachPage = new ArrayList<>();

    /**
     * One ImageView per dish, rebuilt by initDishView and returned as-is by the pager adapter.
     */
    private List<View> listsView = new ArrayList<>();
    private TextView tvTotalQuantityOfDishOrdered ;
    private TextView tvTotalPrice;
    /**
     * Inflated on first show, by the async task or a mode button; its inflate listener runs
     * initMenu.
     */
    @ViewInject(R.id.menu_view_stub)
    private ViewStub viewStubMenu;
    /**
     * Inflated on first show, by the async task or a mode button; its inflate listener runs
     * initMenu1.
     */
    @ViewInject(R.id.pic_view_stub)
    private ViewStub viewStubPic;

    /**
     * Image loader used by initDishView to fill each page from the local download folder.
     */
    private FinalBitmap mFinalBitmap;

    /**
     * Shows the chosen type's name, or the search-results heading.
     */
    private TextView tvListTitle;
    /**
     * Decoded once in initMenu1 and shown both while an image loads and when it fails.
     */
    private Bitmap defaultBitmap;
    
    /**
     * One grid adapter per dish type, in the same order as listsTypeOfDishInfos, filled in
     * onPostExecute.
     */
    private ArrayList<SelectGridAdapter> listsSelectedAdapter = new ArrayList<>();
    /**
     * Type index last chosen by a type button or a grid tap; a request-code-1 result refreshes the
     * grid adapter at this index.
     */
    private int classIndex = 0;
    /**
     * Set when a dish dialog is started and cleared at the top of onActivityResult, so repeated
     * taps before a result arrive do not stack dialogs.
     */
    private boolean isOpenOrderDishDialog = false;
    private final static String TAG = "OrderDishActivity";

    /**
     * Setup order matters: injection and the database helper must exist before
     * initPublicDataAndView reads the injected layout and queries dish types.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView and fills the @ViewInject fields and @OnClick
        // bindings; the stubs and type container are null before this.
        ViewUtils.inject(this);
        dbHelper = new DBHelper(this);
        context = this;
        instance = this;
        mFinalBitmap = FinalBitmap.create(this);

        // Pans the window instead of resizing it when the search box brings up the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initPublicDataAndView();
    }

    /**
     * Runs a name search on every edit, but only while the search box has focus.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Type buttons clear focus before calling setText(""), so their reset of the box does
            // not start a search.
            if (etSearch.isFocused()) {
                dishesTypeClick(null, s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds the type buttons, hooks both stub listeners, restores selection and totals from the
     * Intent, then starts the dish load. The stubs are not inflated here; onPostExecute does that
     * once the grids exist.
     */
    public void initPublicDataAndView() {
        tvTotalQuantityOfDishOrdered = findViewById(R.id.total_order_quantity);
        etSearch = findViewById(R.id.search_et);
        tvTotalPrice = findViewById(R.id.jia_ge);
        etSearch.addTextChangedListener(watcher);
        // Hidden until picture mode is set up; initMenu1 and the picture-mode button show it.
        etSearch.setVisibility(View.INVISIBLE);
        listsTypeOfDishInfos = (ArrayList<TypeOfDishInfo>) dbHelper.getDishTypeList();
        if (listsTypeOfDishInfos != null) {
            dishesTypesLl.removeAllViews();
            for (int k = 0; k < listsTypeOfDishInfos.size(); k++) {
                final TypeOfDishInfo dishTypeInfo = listsTypeOfDishInfos.get(k);
        
                // Width grows with the name length. A two-character name gives 60, below 61, so 70
                // is used; a three-character name gives 90, so the width is 3 × 40 = 120.
                int wid = (dishTypeInfo.getName().length() * 30)<61?70:(dishTypeInfo.getName().length() * 40);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wid, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 1;
                lp.rightMargin = 1;
                Button btn = new Button(context);
                btn.setLayoutParams(lp);
                btn.setGravity(Gravity.CENTER);
                btn.setText(dishTypeInfo.getName());
                btn.setTextSize(20);
                btn.setTextColor(getResources().getColor(R.color.text_color_light_gold));
                // Makes the default button background fully transparent so only the text shows
                // until a type is chosen.
                btn.getBackground().setAlpha(0);
                // The type id is stored on the button and cast back to Integer in dishesTypeClick
                // to query that type's dishes.
                btn.setTag(dishTypeInfo.getClassifyId());
                // Final copy of the loop index for the listener; it becomes classIndex after the
                // reload.
                final int k2 = k;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Focus is cleared first so the following setText("") does not make the
                        // watcher run an empty search.
                        etSearch.clearFocus();
                        etSearch.setText("");
                        dishesTypeClick(v, "");
                        classIndex = k2;
                    }
                });
                dishesTypesLl.addView(btn);
            }
        }
        // Fires once, when the picture stub is inflated by onPostExecute or by the first
        // setVisibility(VISIBLE) in onClick.
        viewStubPic.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub arg0, View arg1) {
                initMenu1();
            }
        });
        viewStubMenu.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub arg0, View arg1) {
                initMenu();
            }
        });
        
        // Defaults to 0, the plain ordering flow, when the extra is absent.
        isFromTable = getIntent().getIntExtra("isFromTable", 0);
        listsTableInfos = (ArrayList<TableInfo>) getIntent().getSerializableExtra("tables");

        // Dishes chosen earlier, for example on the order screen, are restored so the totals bar
        // matches them on entry.
        if (getIntent().getSerializableExtra("selectedDishInfos") != null) {
            listsSelectedDishInfos.clear();
            listsSelectedDishInfos.addAll((ArrayList<SelectedDishInfo>) getIntent().getSerializableExtra("selectedDishInfos"));
        
            // An empty restored list hides the totals bar instead of showing zeros.
            if (listsSelectedDishInfos.size() > 0) {
                double number = 0;
                double totalPrice = 0;
                for (int i = 0; i < listsSelectedDishInfos.size(); i++) {
                    number += listsSelectedDishInfos.get(i).getCount();
                    double count = listsSelectedDishInfos.get(i).getCount();
                    totalPrice += listsSelectedDishInfos.get(i).getPrice() * count;
                }
                tvTotalQuantityOfDishOrdered.setVisibility(View.VISIBLE);
                tvTotalPrice.setVisibility(View.VISIBLE);
                // Count and price are summed as doubles and keep their fractions. For example,
                // 2 × 12.5 + 1 × 8.8 = 33.8 shows as "33.80元", and counts 1.5 + 1 show as "2.5份".
                tvTotalQuantityOfDishOrdered.setText(OtherUtil.doubleCut0ToStr(number) + "份");
                tvTotalPrice.setText(String.format("%.2f元", totalPrice));
            } else {
                tvTotalQuantityOfDishOrdered.setVisibility(View.INVISIBLE);
                tvTotalPrice.setVisibility(View.INVISIBLE);
            }
        }
        // Loads each type's dishes off the main thread; its onPostExecute builds the grids and
        // inflates the stub for the saved mode.
        new GetDataFromDatabaseAsync().execute();
    }
    
    /**
     * Wires the picture-mode views, which exist only after that stub is inflated, then loads a
     * type: oldView if one was chosen before, otherwise the first button.
     */
    public void initMenu1(){
        etSearch.setVisibility(View.VISIBLE);
        lvDishLists = findViewById(R.id.dishes_list_view);
        tvPagination = findViewById(R.id.pagination_tv);
        viewPager = findViewById(R.id.view_pager);
        tvListTitle = findViewById(R.id.dishes_list_title);
        // Shares the listsSingleOfDishInfos list object, so dishesTypeClick only needs to notify
        // after refilling it.
        listDishAdapter = new ListDishesAdapter(context, listsSingleOfDishInfos);

        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_big);
        lvDishLists.setAdapter(listDishAdapter);
        // Row index equals page index, because both the list and the pager are built from
        // listsSingleOfDishInfos in the same order.
        lvDishLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewPager.setCurrentItem(position);
                listDishAdapter.setSelectItem(position);
                listDishAdapter.notifyDataSetInvalidated();
            }
        });
        // oldView is set when returning to picture mode after a type was already chosen, so that
        // type stays current.
        if (oldView != null && dishesTypesLl.getChildCount() > 0) {
            dishesTypeClick(oldView, "");
        } else if (dishesTypesLl.getChildCount() > 0) {
            dishesTypeClick(dishesTypesLl.getChildAt(0), "");
        }
    }
    
    //点菜
    private LinearLayout menu2LinearLayout;
    /**
     * Scroll view holding every type's grid in category mode; dishesTypeClick scrolls it to the
     * chosen type.
     */
    private ScrollView menu2ScrollView;

    /**
     * Per type, the screen [x, y] of its title, captured after layout and used as scroll targets.
     */
    private int[][] positionOfScrollItem;

    /**
     * One header-plus-grid view per dish type, built in onPostExecute in type order.
     */
    private ArrayList<Menu2ItemView> listsTypeOfDishesView = new ArrayList<>();

    /**
     * Adds each type's view into the category layout, then records the screen position of each
     * title. It reads listsTypeOfDishesView by type index, so the grids must already be built.
     */
    public void initMenu() {
        etSearch.setVisibility(View.INVISIBLE);
        menu2LinearLayout = findViewById(R.id.word_menu_ll);
        menu2ScrollView = findViewById(R.id.word_menu_sl);
        // One row of [x, y] per dish type.
        positionOfScrollItem = new int[listsTypeOfDishInfos.size()][2];

        if (listsTypeOfDishInfos != null) {
            for (int i = 0; i < listsTypeOfDishInfos.size(); i++) {
                menu2LinearLayout.addView(listsTypeOfDishesView.get(i).getSelectView());
            }
        }

        // Deferred with post so the titles have been laid out before their positions are read.
        menu2ScrollView.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listsTypeOfDishInfos.size(); i++) {
                        int[] position = new int[2];
                        // Stored as screen coordinates; dishesTypeClick subtracts the scroll
                        // view's own screen y to turn them into a scroll offset.
                        listsTypeOfDishesView.get(i).getTitle().getLocationOnScreen(position);
                        positionOfScrollItem[i][0] = position[0];
                        positionOfScrollItem[i][1] = position[1];
                    }
                }
            });
    }

    /**
     * Handles the home button, the order summary and the two mode buttons, bound by xUtils.
     */
    @OnClick(value = {R.id.home_btn, R.id.have_order_ll, R.id.view_01, R.id.view_02})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.home_btn:
                finish();
                break;
            // Sends the whole current selection to the order screen.
            case R.id.have_order_ll:
                Intent intent = new Intent(context, OrderActivity.class);
                intent.putExtra("selectedDishInfos", listsSelectedDishInfos);
                // Result code 0 equals RESULT_CANCELED; the selection travels in the Intent's
                // extras.
                if (isFromTable == 1) {
                    setResult(0, intent);
                    finish();
                } else {
                    if (listsTableInfos != null) {
                        intent.putExtra("tables", listsTableInfos);
                    }
                    // The order screen's result (request code 2) replaces the selection and tables
                    // in onActivityResult.
                    startActivityForResult(intent, 2);
                }
                break;
            // Making a ViewStub visible inflates it the first time, which runs initMenu1; later it
            // only toggles visibility. The saved mode 0 steers dishesTypeClick and
            // onActivityResult.
            case R.id.view_01:
                etSearch.setVisibility(View.VISIBLE);
                viewStubPic.setVisibility(View.VISIBLE);
                viewStubMenu.setVisibility(View.GONE);
                view01Btn.setBackgroundResource(R.drawable.preview_big_bg);
                view02Btn.setBackgroundColor(getResources().getColor(R.color.transparent));
                PrefUtils.saveShowType(context, 0);
                // Reloads the last chosen type in picture form.
                if(dishesTypesLl.getChildCount()>0){
                    dishesTypeClick(oldView, "");
                }
                
                
                
                break;
            // Mode 1 is category display; showing the stub the first time inflates it and runs
            // initMenu.
            case R.id.view_02:
                etSearch.setVisibility(View.INVISIBLE);
                viewStubPic.setVisibility(View.GONE);
                viewStubMenu.setVisibility(View.VISIBLE);
                view01Btn.setBackgroundResource(getResources().getColor(R.color.transparent));
                view02Btn.setBackgroundResource(R.drawable.preview_txt_bg);
                PrefUtils.saveShowType(context, 1);
                
                
                
                // Highlights the last chosen type and scrolls to its grid.
                if(oldView != null){
                    dishesTypeClick(oldView, "");
                }

                break;
        }
    }

    @ViewInject(R.id.view_01)
    private Button view01Btn;
    @ViewInject(R.id.view_02)
    private Button view02Btn;

    /**
     * Reloads the current dishes for the saved mode. In picture mode, v is a tapped type button,
     * or null with an empty key to restore oldView, or null with a key to search by name; the
     * pager is then rebuilt. In category mode, v must be a type button; it is highlighted and its
     * grid is scrolled into view.
     */
    private void dishesTypeClick(View v, String searchKey) {
        listsSingleOfDishInfos.clear();

        // Mode is read from preferences on every call, so a mode switch takes effect on the next
        // reload.
        if (PrefUtils.getShowType(context) == 0) {  //大图预览菜单

            // Resets the list highlight to the first row, matching the pager, which restarts at
            // page 0.
            listDishAdapter.setSelectItem(0);
            listDishAdapter.notifyDataSetInvalidated();
            
            //来点菜
            if (v != null) {
                // The previous button is re-enabled and given back its dark red background, so one
                // type looks chosen; disabling the current button ignores repeated taps on it.
                if (oldView != null && oldView != v) {
                    oldView.setEnabled(true);
                    oldView.setBackgroundColor(getResources().getColor(R.color.dark_red));
                }
                tvListTitle.setText(((Button)v).getText().toString());
                v.setEnabled(false);
                v.setBackgroundResource(R.drawable.button_bg_dishes_type);
                oldView = v;
                listsSingleOfDishInfos.addAll(dbHelper.getDishListByDishType((Integer) v.getTag()));
            } else if (searchKey.equals("")) {
                tvListTitle.setText(((Button)oldView).getText().toString());
                oldView.setEnabled(false);
                oldView.setBackgroundResource(R.drawable.button_bg_dishes_type);
                listsSingleOfDishInfos.addAll(dbHelper.getDishListByDishType((Integer) oldView.getTag()));

            } else {
                //来搜索
                oldView.setEnabled(true);
                // During a search no type button is highlighted, and results come from a name
                // query instead of a type id.
                oldView.setBackgroundColor(getResources().getColor(R.color.dark_red));
                tvListTitle.setText("搜索结果");
                listsSingleOfDishInfos.addAll(dbHelper.getDishListByName(searchKey));
            }
            // Page count restarts at the first page; an empty result shows "1/0".
            tvPagination.setText( "1/"+listsSingleOfDishInfos.size());
            listDishAdapter.notifyDataSetChanged();
            // Rebuilds the pager pages and labels from the refilled list.
            initDishView();
        } else {  //分类显示
            // Category mode: the same single-highlight rule as above.
            if (oldView != null && oldView != v) {
                oldView.setEnabled(true);
                oldView.setBackgroundColor(getResources().getColor(R.color.dark_red));
            }
            v.setEnabled(false);
            v.setBackgroundResource(R.drawable.button_bg_dishes_type);
            oldView = v;
            //菜品列表
            listsSingleOfDishInfos.addAll(dbHelper.getDishListByDishType((Integer) v.getTag()));
            // Grids are matched to the button by title text. The matching grid is scrolled to and
            // tinted red, and the rest turn black; if two types share a name, each match scrolls
            // and the last one stands.
            for (int i = 0; i < listsTypeOfDishesView.size(); i++) {
                if (((Button) v).getText().equals(listsTypeOfDishesView.get(i).getTitle().getText().toString())) {
                    int[] positionScroll = new int[2];
                    menu2ScrollView.getLocationOnScreen(positionScroll);
                    // Example: a title recorded at screen y 900 with the scroll view's top at y
                    // 200 scrolls to 900 − 200 − 1 = 699.
                    menu2ScrollView.smoothScrollTo(positionOfScrollItem[i][0], positionOfScrollItem[i][1] - positionScroll[1] - 1);
                    listsTypeOfDishesView.get(i).getTitle().setTextColor(getResources().getColorStateList(R.color.red_1));
                } else {
                    listsTypeOfDishesView.get(i).getTitle().setTextColor(getResources().getColorStateList(R.color.black_1));
                }
            }
        }
    }



    /**
     * Rebuilds the pager from listsSingleOfDishInfos: one ImageView page per dish that opens its
     * dish dialog on tap. It also shows the first dish's name, price and ordered count.
     */
    private void initDishView() {
        tvDishName = findViewById(R.id.dish_name_tv3);
        tvOrderDishOfQuantity = findViewById(R.id.order_quantity_tv);

        // If several selected entries share the first dish's id, the last one's count is shown.
        if (PrefUtils.getShowType(context) == 0) {
            double count = 0;
            for (SelectedDishInfo selectedDishInfo : listsSelectedDishInfos) {
                if (listsSingleOfDishInfos.size() > 0) {
                    if (selectedDishInfo.getDishId() == listsSingleOfDishInfos.get(0).getDishId()) {
                        count = selectedDishInfo.getCount();
                    }
                }
            }
            if (count > 0) {
                tvOrderDishOfQuantity.setVisibility(View.VISIBLE);
                tvOrderDishOfQuantity.setText(Html.fromHtml("已点：  <font color=red>" + OtherUtil.doubleCut0ToStr(count) + listsSingleOfDishInfos.get(0).getUnitCodename() +"</font>"));
            } else {
                tvOrderDishOfQuantity.setVisibility(View.INVISIBLE);
            }
        }
        // setDishViewMsg also sets selectItem to 0, so later idle-state updates start from the
        // first page.
        if (listsSingleOfDishInfos.size() > 0) {
            setDishViewMsg(0);
        } else {
            tvDishName.setText("");
            tvOrderDishOfQuantity.setText("");
        }

        // Old pages and adapter are dropped before the backing lists are cleared and refilled, and
        // a new adapter is attached afterwards.
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        listsView.clear();
        listsTitleNameOfEachPage.clear();

        for (int i = 0; i < listsSingleOfDishInfos.size(); i++) {
            String downLoadUrl = listsSingleOfDishInfos.get(i).getImgUrlBig();
            String dishNameStr = listsSingleOfDishInfos.get(i).getName();
            // The local file is the download folder plus the URL's last path segment; "a/b/x.jpg"
            // gives "x.jpg". A URL with no '/' gives lastIndexOf −1 + 1 = 0, which keeps the whole
            // string.
            String picUrlStr = AppConfig.DOWNLOAD_IMAGE_PATH + downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);
            ImageView view = new ImageView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The page index is stored as the tag, so the shared click code can find its dish.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent ;

                    // Dish type "1" opens the set-meal dialog; any other type opens the ordinary
                    // dish dialog.
                    if (listsSingleOfDishInfos.get((Integer) v.getTag()).getDishType().equals("1")) {
                        intent = new Intent(context, SetMealsDialog.class);
                    } else {
                        intent = new Intent(context, OrderDishDialog.class);
                    }

                    SelectedDishInfo info = null;

                    // The first selected entry with the same dish id is passed on, so the dialog
                    // edits the existing order line.
                    for(SelectedDishInfo selectedDishInfo : listsSelectedDishInfos){
                        if(listsSingleOfDishInfos.get((Integer) v.getTag()).getDishId()==selectedDishInfo.getDishId()){
                            info = selectedDishInfo;
                            break;
                        }
                    }

                    // A set meal not yet ordered gets a fresh entry with count 0, so the set-meal
                    // dialog always receives a SelectedDishInfo.
                    if(info==null && listsSingleOfDishInfos.get((Integer) v.getTag()).getDishType().equals("1")){
                        DishInfo dishInfo = listsSingleOfDishInfos.get((Integer) v.getTag());
                        SelectedDishInfo selectInfo = new SelectedDishInfo();
                        selectInfo.setDishId(dishInfo.getDishId());
                        selectInfo.setTastes(dishInfo.getTaste());
                        selectInfo.setTaste("");
                        selectInfo.setRemark("");
                        selectInfo.setCount(0);
                        selectInfo.setDishType(dishInfo.getDishType());
                        selectInfo.setName(dishInfo.getName());
                        selectInfo.setPrice(dishInfo.getPrice());
                        selectInfo.setUnitCodename(dishInfo.getUnitCodename());
                        info = selectInfo;
                        intent.putExtra("selectedDishInfos", info);
                    }
                    else if (info == null) {
                        intent.putExtra("dish", listsSingleOfDishInfos.get((Integer) v.getTag()));
                    } else {
                        intent.putExtra("selectedDishInfos", info);
                    }
                    // Only one dish dialog at a time; the flag is cleared when any result comes
                    // back.
                    if(!isOpenOrderDishDialog){
                        startActivityForResult(intent, 1);
                        isOpenOrderDishDialog = true ;
                    }
                    
                }
            });
            Log.i(TAG,"picUrlStr="+picUrlStr);
            // The default bitmap serves as both the loading and the failure image.
            mFinalBitmap.display(view, picUrlStr, defaultBitmap, defaultBitmap);
            listsView.add(view);
            listsTitleNameOfEachPage.add(dishNameStr);
        }




        // Pages are the ImageViews themselves, so an item is its own key and isViewFromObject
        // compares identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return listsView.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(listsView.get(position));
            }

            // The inherited default reports every page as unchanged; a new adapter is attached on
            // each rebuild instead.
            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return listsTitleNameOfEachPage.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(listsView.get(position));
                return listsView.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // A page change updates the name and count labels; the list highlight and pagination
        // follow once scrolling stops.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                setDishViewMsg(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs only when the pager settles. Example: selectItem 2 with five dishes
                // highlights row 2 and shows "3/5".
                if(state==ViewPager.SCROLL_STATE_IDLE){
                    listDishAdapter.setSelectItem(selectItem);
                    listDishAdapter.notifyDataSetInvalidated();
                    tvPagination.setText((selectItem + 1) + "/" + listsSingleOfDishInfos.size());

                }
            }
        });
    }

    /**
     * Index of the dish currently shown in the pager, or -1 before any has been shown. It keeps
     * its old value when the list turns empty, so request code 2 indexes with it only while the
     * list has dishes.
     */
    private int selectItem = -1;

    /**
     * Shows the name with price/unit in red for dish i, records i as selectItem, and shows that
     * dish's ordered count. i must be a valid index of listsSingleOfDishInfos.
     */
    public void setDishViewMsg(int i) {
        tvDishName.setText(Html.fromHtml(listsSingleOfDishInfos.get(i).getName() + "  <font color=red>" + listsSingleOfDishInfos.get(i).getPrice() +"/"+listsSingleOfDishInfos.get(i).getUnitCodename()+"</font>"));
        selectItem = i;
        double count = 0;
        String unitCodeName = "";
        // When several entries share the id, the last one's count and unit are shown.
        for (SelectedDishInfo selectedDishInfo : listsSelectedDishInfos) {
            if (selectedDishInfo.getDishId() == listsSingleOfDishInfos.get(i).getDishId()) {
                count = selectedDishInfo.getCount();
                unitCodeName = selectedDishInfo.getUnitCodename();
            }
        }
        if (count > 0) {
            tvOrderDishOfQuantity.setVisibility(View.VISIBLE);
            tvOrderDishOfQuantity.setText(Html.fromHtml("已点：  <font color=red>" + OtherUtil.doubleCut0ToStr(count) + unitCodeName +"</font>"));
        } else {
            tvOrderDishOfQuantity.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Request code 1 comes from a dish or set-meal dialog, with the edited line under
     * "selectedDish". Request code 2 comes from the order screen, with the full selection and
     * tables.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG,"requestCode="+requestCode+" - resultCode="+resultCode);
        // Cleared for every result, including cancels, so dialogs can be opened again.
        isOpenOrderDishDialog = false ;
        if (requestCode == 1 && data != null) {
            // Refreshes the grid of the type last tapped.
            listsSelectedAdapter.get(classIndex).notifyDataSetChanged();
            SelectedDishInfo info = (SelectedDishInfo) data.getSerializableExtra("selectedDish");
            // A cancel removes every entry with this dish id; i-- re-checks the slot the next
            // element shifted into. Example: in [A, B, B], removing B at index 1 moves back to 0,
            // then checks the second B at 1.
            if(resultCode==RESULT_CANCELED){
                for(int i = 0;i<listsSelectedDishInfos.size();i++){
                    if(info.getDishId()== listsSelectedDishInfos.get(i).getDishId()){
                        listsSelectedDishInfos.remove(i--);
                    }
                }
            }
                // An entry with a count above zero is appended and, in picture mode, its count is
                // shown; a zero count is not added.
                if (info.getCount() > 0) {
                    if (PrefUtils.getShowType(context) == 0) {            
                        tvOrderDishOfQuantity.setVisibility(View.VISIBLE);
                        tvOrderDishOfQuantity.setText(Html.fromHtml("已点：<font color=red>" + OtherUtil.doubleCut0ToStr(info.getCount()) + info.getUnitCodename() + "</font>"));
                    }
                    listsSelectedDishInfos.add(info);
                } else {
                    if (PrefUtils.getShowType(context) == 0) {
                        tvOrderDishOfQuantity.setVisibility(View.INVISIBLE);
                    }
                }


            // Totals are recomputed from the whole list; an empty list hides the bar.
            if (listsSelectedDishInfos.size() > 0) {
                double number = 0;
                double totalPrice = 0;
                for (int i = 0; i < listsSelectedDishInfos.size(); i++) {
                    number += listsSelectedDishInfos.get(i).getCount();
                    totalPrice += listsSelectedDishInfos.get(i).getCount() * listsSelectedDishInfos.get(i).getPrice();
                }
                tvTotalQuantityOfDishOrdered.setVisibility(View.VISIBLE);
                tvTotalPrice.setVisibility(View.VISIBLE);
                tvTotalQuantityOfDishOrdered.setText(OtherUtil.doubleCut0ToStr(number) + "份");
                tvTotalPrice.setText(String.format("%.2f元", totalPrice));
            } else {
                tvTotalQuantityOfDishOrdered.setVisibility(View.INVISIBLE);
                tvTotalPrice.setVisibility(View.INVISIBLE);
            }
        }
        // The order screen's list replaces the local selection wholesale, and every grid is
        // refreshed to match it.
        if (requestCode == 2 && data != null) {
            for(SelectGridAdapter gridAdapter : listsSelectedAdapter){
                gridAdapter.notifyDataSetChanged();
            }
            listsSelectedDishInfos.clear();
            listsSelectedDishInfos.addAll((ArrayList<SelectedDishInfo>) data.getSerializableExtra("selectedDishInfos"));
            listsTableInfos = (ArrayList<TableInfo>) data.getSerializableExtra("tables");

            if (listsSelectedDishInfos.size() > 0) {
                double number = 0;
                double totalPrice = 0;
                for (int i = 0; i < listsSelectedDishInfos.size(); i++) {
                    number += listsSelectedDishInfos.get(i).getCount();
                    totalPrice += listsSelectedDishInfos.get(i).getCount() * listsSelectedDishInfos.get(i).getPrice();
                }
                tvTotalQuantityOfDishOrdered.setVisibility(View.VISIBLE);
                tvTotalPrice.setVisibility(View.VISIBLE);
                tvTotalQuantityOfDishOrdered.setText(OtherUtil.doubleCut0ToStr(number) + "份");
                tvTotalPrice.setText(String.format("%.2f元", totalPrice));
            } else {
                tvTotalQuantityOfDishOrdered.setVisibility(View.INVISIBLE);
                tvTotalPrice.setVisibility(View.INVISIBLE);
            }

            double count = 0;
            
            //是图片预览模式下的才更新
            if(PrefUtils.getShowType(context)== 0 && listsSingleOfDishInfos.size() > 0){
                for (SelectedDishInfo selectedDishInfo : listsSelectedDishInfos) {
                    if (selectedDishInfo.getDishId() == listsSingleOfDishInfos.get(selectItem).getDishId()) {
                        count = selectedDishInfo.getCount();
                    }
                }

                if (count > 0) {
                    tvOrderDishOfQuantity.setVisibility(View.VISIBLE);
                    tvOrderDishOfQuantity.setText(Html.fromHtml("已点：  <font color=red>" + OtherUtil.doubleCut0ToStr(count) + listsSingleOfDishInfos.get(selectItem).getUnitCodename() +"</font>"));
                } else {
                    tvOrderDishOfQuantity.setVisibility(View.INVISIBLE);
                }
            }
            
        }
    }


    /**
     * Asks the VM for a collection as the activity is destroyed; the call is only a hint.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Loads each dish type's dishes on a worker thread, then builds the category grids on the main
     * thread and inflates the view for the saved mode.
     */
    class GetDataFromDatabaseAsync extends AsyncTask<Void, Void, ArrayList<ArrayList<DishInfo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected ArrayList<ArrayList<DishInfo>> doInBackground(Void... params) {
            ArrayList<ArrayList<DishInfo>> infosList = new ArrayList<>();
            // Reads the type list filled in initPublicDataAndView before execute was called.
            for (int i = 0; i < listsTypeOfDishInfos.size(); i++) {
                // Result list i holds the dishes of type i, keeping type order for the grids.
                ArrayList<DishInfo> infos = (ArrayList<DishInfo>) dbHelper.getDishListByDishType(listsTypeOfDishInfos.get(i).getClassifyId());
                infosList.add(infos);
            }
            return infosList;
        }

        @Override
        protected void onPostExecute(ArrayList<ArrayList<DishInfo>> infosList) {
            super.onPostExecute(infosList);
            // One Menu2ItemView per type: a title plus a grid whose adapter shares
            // listsSelectedDishInfos to show ordered counts.
            for (int i = 0; i < infosList.size(); i++) {
                Menu2ItemView selectView = new Menu2ItemView(context);

                selectView.getTitle().setText(listsTypeOfDishInfos.get(i).getName());
                final ArrayList<DishInfo> infos = infosList.get(i);
                // Final copy of the type index, stored as classIndex on each tap.
                final int k = i ;

                // Kept in listsSelectedAdapter so dialog and order results can refresh this grid.
                SelectGridAdapter sgAdapter = new SelectGridAdapter(context, infos, listsSelectedDishInfos);
                listsSelectedAdapter.add(sgAdapter);
                MyGridView gridView = selectView.getMyGridView();
                listsTypeOfDishesView.add(selectView);
                gridView.setAdapter(sgAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Records which grid was tapped, so a dialog result refreshes the right
                        // adapter.
                        classIndex = k ;
                        SelectedDishInfo info = null;

                        for (SelectedDishInfo selectedDishInfo : listsSelectedDishInfos) {
                            if (infos.get(position).getDishId() == selectedDishInfo.getDishId()) {
                                info = selectedDishInfo;
                                break;
                            }
                        }

                        // Dish type "0": the first tap adds the dish with count 1 without a
                        // dialog; taps on an already ordered dish open the dialog for that entry.
                        if(infos.get(position).getDishType().equals("0")){
                            Intent intent = new Intent(context, OrderDishDialog.class);
                            if (info == null) {
                                DishInfo dishInfo = infos.get(position);
                                SelectedDishInfo selectInfo = new SelectedDishInfo();
                                selectInfo.setDishId(dishInfo.getDishId());
                                selectInfo.setTastes(dishInfo.getTaste());
                                selectInfo.setTaste("");
                                selectInfo.setRemark("");
                                selectInfo.setCount(1);
                                selectInfo.setDishType(dishInfo.getDishType());
                                selectInfo.setName(dishInfo.getName());
                                selectInfo.setPrice(dishInfo.getPrice());
                                selectInfo.setUnitCodename(dishInfo.getUnitCodename());
                                // Added directly, then this grid and the totals are refreshed.
                                // Example: 1 × 18 + 2 × 6.5 gives "3份" and "31.00元".
                                listsSelectedDishInfos.add(selectInfo);
                                listsSelectedAdapter.get(classIndex).notifyDataSetChanged();
                                
                                if (listsSelectedDishInfos.size() > 0) {
                                    double number = 0;
                                    double totalPrice = 0;
                                    for (int i = 0; i < listsSelectedDishInfos.size(); i++) {
                                        number += listsSelectedDishInfos.get(i).getCount();
                                        totalPrice += listsSelectedDishInfos.get(i).getCount() * listsSelectedDishInfos.get(i).getPrice();
                                    }
                                    tvTotalQuantityOfDishOrdered.setVisibility(View.VISIBLE);
                                    tvTotalPrice.setVisibility(View.VISIBLE);
                                    tvTotalQuantityOfDishOrdered.setText(OtherUtil.doubleCut0ToStr(number) + "份");
                                    tvTotalPrice.setText(String.format("%.2f元", totalPrice));
                                } else {
                                    tvTotalQuantityOfDishOrdered.setVisibility(View.INVISIBLE);
                                    tvTotalPrice.setVisibility(View.INVISIBLE);
                                }
                            } else if(!isOpenOrderDishDialog){
                                isOpenOrderDishDialog = true ;
                                intent.putExtra("selectedDishInfos", info);
                                startActivityForResult(intent, 1);
                            }
                           
                        }else if(infos.get(position).getDishType().equals("1")){
                            if (info == null) {
                                DishInfo dishInfo = infos.get(position);
                                SelectedDishInfo selectInfo = new SelectedDishInfo();
                                selectInfo.setDishId(dishInfo.getDishId());
                                selectInfo.setTastes(dishInfo.getTaste());
                                selectInfo.setTaste("");
                                selectInfo.setRemark("");
                                selectInfo.setDishType(dishInfo.getDishType());
                                selectInfo.setCount(0);
                                selectInfo.setName(dishInfo.getName());
                                selectInfo.setPrice(dishInfo.getPrice());
                                selectInfo.setUnitCodename(dishInfo.getUnitCodename());
                                info = selectInfo;
                            }
                            Intent intent = new Intent(context, SetMealsDialog.class);
                            intent.putExtra("selectedDishInfos", info);
                            startActivityForResult(intent, 1);
                        }
                    }
                });

            }

            // Inflating the stub runs its listener (initMenu1 or initMenu) now that the grids
            // exist. A saved value other than 0 or 1 inflates neither.
            int showType = PrefUtils.getShowType(context);
            if (showType == 0) { //菜单预览
                viewStubPic.inflate();
                view01Btn.setBackgroundResource(R.drawable.preview_big_bg);
                view02Btn.setBackgroundColor(getResources().getColor(R.color.transparent));
            }else if (showType == 1) { //分类显示
                viewStubMenu.inflate();
                view01Btn.setBackgroundResource(getResources().getColor(R.color.transparent));
                view02Btn.setBackgroundResource(R.drawable.preview_txt_bg);
            }
        }
    }

}
