/*
 * Shows the saved collection entries as a searchable, group-filtered list and lets the user open,
 * edit, delete and refresh them. loadData reads every row through LitePal into allRules, builds
 * the group chips in groups, narrows allRules to the selected chip in groupRules, and filters that
 * by the search box into rules, which is the list the adapter draws. updateItemStatus runs each
 * entry's last-chapter rule on a thread pool and writes the result into the entry's extra data. It
 * then waits on a latch before ending the pull-to-refresh. Preferences hold the chosen group, the
 * display mode, when updates run and whether updated entries move to the top.
 */
package com.example.hikerview.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.example.hikerview.R;
import com.example.hikerview.constants.CollectionUpdateTypeEnum;
import com.example.hikerview.model.ViewCollection;
import com.example.hikerview.model.ViewCollectionExtraData;
import com.example.hikerview.service.parser.BaseParseCallback;
import com.example.hikerview.service.parser.CollectionParser;
import com.example.hikerview.ui.base.BaseSlideActivity;
import com.example.hikerview.ui.bookmark.BookmarkEditPopup;
import com.example.hikerview.ui.detail.DetailUIHelper;
import com.example.hikerview.ui.home.ArticleListRuleGroupAdapter;
import com.example.hikerview.ui.home.FilmListActivity;
import com.example.hikerview.ui.home.model.ArticleListRule;
import com.example.hikerview.ui.home.model.GroupModel;
import com.example.hikerview.ui.home.model.RouteBlocker;
import com.example.hikerview.ui.home.view.WindowListManger;
import com.example.hikerview.ui.thunder.ThunderManager;
import com.example.hikerview.ui.video.PlayerChooser;
import com.example.hikerview.ui.view.CenterLayoutManager;
import com.example.hikerview.ui.view.CustomCenterRecyclerViewPopup;
import com.example.hikerview.ui.view.MySnapHelper;
import com.example.hikerview.ui.view.SmartRefreshLayout;
import com.example.hikerview.ui.view.XGridLayoutManager;
import com.example.hikerview.utils.ClipboardUtil;
import com.example.hikerview.utils.CollectionTools;
import com.example.hikerview.utils.DataSourceUtil;
import com.example.hikerview.utils.DebugUtil;
import com.example.hikerview.utils.DisplayUtil;
import com.example.hikerview.utils.HeavyTaskUtil;
import com.example.hikerview.utils.MyStatusBarUtil;
import com.example.hikerview.utils.PreferenceMgr;
import com.example.hikerview.utils.StringUtil;
import com.example.hikerview.utils.ThreadTool;
import com.example.hikerview.utils.TimeUtils;
import com.example.hikerview.utils.ToastMgr;
import com.example.hikerview.utils.ViewTool;
import com.example.hikerview.utils.WebUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.shashank.platform.fancyflashbarlib.Flashbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.litepal.LitePal;

import timber.log.Timber;

public class CollectionListActivity extends BaseSlideActivity {
    /**
     * Entries the adapter draws: groupRules after the search filter. Both refill paths run on the
     * UI thread, and the positions passed to the click listeners index into this list.
     */
    private List<ViewCollection> rules = new ArrayList<>();
    CollectionListAdapter adapter;
    /**
     * Every row from the database, newest first by sortMap date. loadData compares it with a fresh
     * read to decide whether the other lists need rebuilding, and clearing it forces a full
     * rebuild.
     */
    private List<ViewCollection> allRules = new ArrayList<>();
    /**
     * Rows of the selected group chip before the search text is applied; the search box and the
     * update pass both start from this list.
     */
    private List<ViewCollection> groupRules = new ArrayList<>();
    /**
     * Group chips for the bottom bar, shared with groupAdapter. updateGroups selects index 0
     * whenever it replaces them.
     */
    protected List<GroupModel> groups = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView bottomRecyclerView;
    private ArticleListRuleGroupAdapter groupAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    private ImageView collectionSettings;
    private LoadingPopupView loadingPopupView;
    private final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 8 processors this is max(2, min(7, 3)) + 2 = 5; with 2 processors it is max(2, min(1,
     * 3)) + 2 = 4.
     */
    private final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 3)) + 2;
    private EditText search_edit;
    private ImageView search_clear;
    /**
     * Bounded at 8192 tasks. A ThreadPoolExecutor adds threads beyond its core size only when its
     * queue is full, so the pool normally runs CORE_POOL_SIZE threads, not 6.
     */
    private final LinkedBlockingDeque<Runnable> taskQueue = new LinkedBlockingDeque<>(8192);
    /**
     * Runs the per-entry update tasks, the final latch wait and group renames. updateItemStatus
     * replaces it on each pass, and onDestroy shuts it down.
     */
    private ExecutorService executorService = new ThreadPoolExecutor(CORE_POOL_SIZE, 6, 0L, TimeUnit.SECONDS, taskQueue);
    /**
     * Static, so one flag is shared by every instance of this screen. It is true from the start of
     * an update pass until the pass's latch wait ends.
     */
    private static boolean isUpdating;
    /**
     * Per-instance marker for update type 0: once set, later loads on this screen stop starting
     * update passes.
     */
    private boolean isCheckedUpdate = false;
    /**
     * Maps a row id to the time the row had when allRules was last rebuilt from empty. Sorting
     * uses these frozen times, so an entry touched since then does not jump to the top until the
     * next full rebuild.
     */
    private Map<Long, Date> sortMap = new HashMap<>();
    /**
     * Group name to select on the next getGroup call. It comes from the intent, the saved cg
     * preference or a rename, and getGroup empties it after each use.
     */
    private String intentGroup = "";
    /**
     * Static marker for update type 1, so after the first pass no later instance in the same
     * process starts one automatically.
     */
    private static boolean isCheckedUpdateOnce = false;
    /**
     * Limits the continue prompt to one attempt per instance.
     */
    private boolean notifyShowed = false;
    /**
     * Routes taps on a row by its MITitle kind: 二级列表, 视频链接, or anything else, which is opened as a
     * web page.
     */
    private CollectionListAdapter.OnItemClickListener onItemClickListener = new CollectionListAdapter.OnItemClickListener() {
        @Override
        public void onVideoPlay(View view, int position) {
            // The position is bounds-checked because rules can be refilled between the tap and
            // this call. 二级列表 rows have no video action here.
            if (position >= 0 && position < rules.size()) {
                if ("二级列表".equals(rules.get(position).getMITitle())) {
                    return;
                }
                if ("视频链接".equals(rules.get(position).getMITitle())) {
                    // Magnet and torrent links go to ThunderManager's download path, and ftp or
                    // ed2k links go to its parse path. The generic player is reached only when
                    // neither check matches.
                    if (ThunderManager.INSTANCE.isMagnetOrTorrent(rules.get(position).getCUrl())) {
                        ThunderManager.INSTANCE.startDownloadMagnet(getContext(), rules.get(position).getCUrl());
                        return;
                    }
                    if (ThunderManager.INSTANCE.isFTPOrEd2k(rules.get(position).getCUrl())) {
                        ThunderManager.INSTANCE.startParseFTPOrEd2k(getContext(), rules.get(position).getCUrl());
                        return;
                    }
                    PlayerChooser.startPlayer(getContext(), rules.get(position).getMTitle(), rules.get(position).getCUrl());
                    return;
                }
                // Other kinds reopen the page together with the row's stored video URL.
                WebUtil.goWebFromHistoryVideo(getContext(), rules.get(position).getCUrl(), rules.get(position).getMTitle(), rules.get(position).getVideoUrl());
            }
        }

        @Override
        public void onClick(View view, int position) {
            // Catches everything, including an out-of-range position, so a bad tap is dropped
            // instead of crashing.
            try {
                if ("二级列表".equals(rules.get(position).getMITitle())) {
                    // Jumps straight to the last item only when playLastMode is 1 and the entry
                    // has a recorded last click; otherwise clickItem opens the list page normally.
                    boolean playLast = PreferenceMgr.getInt(getContext(), "playLastMode", 0) == 1 && StringUtil.isNotEmpty(rules.get(position).getLastClick());
                    clickItem(position, playLast, false);
                } else if ("视频链接".equals(rules.get(position).getMITitle())) {
                    if (ThunderManager.INSTANCE.isMagnetOrTorrent(rules.get(position).getCUrl())) {
                        ThunderManager.INSTANCE.startDownloadMagnet(getContext(), rules.get(position).getCUrl());
                        return;
                    }
                    if (ThunderManager.INSTANCE.isFTPOrEd2k(rules.get(position).getCUrl())) {
                        ThunderManager.INSTANCE.startParseFTPOrEd2k(getContext(), rules.get(position).getCUrl());
                        return;
                    }
                    PlayerChooser.startPlayer(getContext(), rules.get(position).getMTitle(), rules.get(position).getCUrl());
                } else {
                    // Web entries are stamped with the current time and saved before the screen
                    // finishes. They sort first the next time the screen opens, because a new
                    // instance rebuilds sortMap from the saved times.
                    WebUtil.goWeb(getContext(), rules.get(position).getCUrl());
                    rules.get(position).setTime(new Date());
                    rules.get(position).save();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLongClick(View view, int position) {
            if (position < 0 || position >= rules.size()) {
                return;
            }
            String[] list = null;
            // Only 二级列表 entries get the 新窗口打开 choice, which goes through clickItem with newWindow
            // set.
            if ("二级列表".equals(rules.get(position).getMITitle())) {
                list = new String[]{"快速搜标题", "新窗口打开", "编辑收藏", "分享链接", "复制标题", "删除收藏"};
            } else {
                list = new String[]{"快速搜标题", "编辑收藏", "分享链接", "复制标题", "删除收藏"};
            }
            new XPopup.Builder(getContext())
                    .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                    .asCustom(new CustomCenterRecyclerViewPopup(getContext())
                            .withTitle("请选择操作")
                            .with(list, 2, new CustomCenterRecyclerViewPopup.ClickListener() {
                                @Override
                                public void click(String text, int option) {
                                    switch (text) {
                                        case "快速搜标题":
                                            String title = rules.get(position).getMTitle();
                                            if (StringUtil.isEmpty(title)) {
                                                ToastMgr.shortCenter(getContext(), "标题为空，无法搜索");
                                                break;
                                            }
                                            String defaultGroup = PreferenceMgr.getString(getContext(), "searchGroup", "全部");
                                            String defaultRule = PreferenceMgr.getString(getContext(), "searchEngine", "百度");
                                            RouteBlocker.isRoute(CollectionListActivity.this, "hiker://search?simple=false&ruleGroup=" + defaultGroup + "&rule=" + defaultRule + "&s=" + title);
                                            break;
                                        case "编辑收藏":
                                            boolean groupEditable = true;
                                            // 网页浏览 entries belong to their chip by MITitle rather
                                            // than by the group column, so the group they are
                                            // given is not written back.
                                            if ("网页浏览".equals(rules.get(position).getMITitle())) {
                                                groupEditable = false;
                                                ToastMgr.shortBottomCenter(getContext(), "当前收藏不支持修改分组，请用书签保存网址实现分组");
                                            }
                                            boolean finalGroupEditable = groupEditable;
                                            BookmarkEditPopup bookmarkEditPopup = new BookmarkEditPopup(getContext())
                                                    .groupEditable(true)
                                                    .hideIconView()
                                                    .bind("编辑收藏", rules.get(position).getMTitle(), "请输入标题，不能为空"
                                                            , true, rules.get(position).getCUrl(),
                                                            groupEditable, rules.get(position).getGroup(), DataSourceUtil.getCollectionGroups(), new BookmarkEditPopup.BookmarkEditCallback() {
                                                                @Override
                                                                public void ok(String title, String text, boolean isSetTop, String group) {
                                                                    // A blank title is rejected; the URL is saved as
                                                                    // typed.
                                                                    if (TextUtils.isEmpty(title)) {
                                                                        ToastMgr.shortBottomCenter(getContext(), "请输入完整信息");
                                                                        return;
                                                                    }
                                                                    rules.get(position).setMTitle(title);
                                                                    rules.get(position).setCUrl(text);
                                                                    if (finalGroupEditable) {
                                                                        rules.get(position).setGroup(group);
                                                                    }
                                                                    rules.get(position).save();
                                                                    ToastMgr.shortBottomCenter(getContext(), "编辑成功");
                                                                    adapter.notifyItemChanged(position);
                                                                    // Clearing allRules makes the reload rebuild sortMap
                                                                    // and the group chips from the saved rows, so an
                                                                    // entry moved to another group leaves the current
                                                                    // list.
                                                                    allRules.clear();
                                                                    loadData();
                                                                }
                                                            });
                                            new XPopup.Builder(getContext())
                                                    .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                                                    .asCustom(bookmarkEditPopup)
                                                    .show();
                                            break;
                                        case "复制标题":
                                            ClipboardUtil.copyToClipboard(getContext(), rules.get(position).getMTitle());
                                            break;
                                        case "删除收藏":
                                            XPopup.Builder builder = new XPopup.Builder(getContext())
                                                    .borderRadius(DisplayUtil.dpToPx(getContext(), 16));
                                            builder.asConfirm("警告", "确认删除此收藏吗？", () -> {
                                                // Removes the first row with the same id from
                                                // allRules and groupRules so the in-memory lists
                                                // match the database without a reload. It then drops
                                                // the row from rules at the position captured when
                                                // the menu opened.
                                                ViewCollection viewCollection = rules.get(position);
                                                //从总列表中删除
                                                for (int i = 0; i < allRules.size(); i++) {
                                                    ViewCollection v = allRules.get(i);
                                                    if (viewCollection.getId() == v.getId()) {
                                                        allRules.remove(i);
                                                        break;
                                                    }
                                                }
                                                //从群组列表中删除
                                                for (int i = 0; i < groupRules.size(); i++) {
                                                    ViewCollection v = groupRules.get(i);
                                                    if (viewCollection.getId() == v.getId()) {
                                                        groupRules.remove(i);
                                                        break;
                                                    }
                                                }
                                                viewCollection.delete();
                                                rules.remove(position);
                                                adapter.notifyItemRemoved(position);
                                                ToastMgr.shortBottomCenter(getContext(), "已删除");
                                            }).show();
                                            break;
                                        case "新窗口打开":
                                            boolean playLast = PreferenceMgr.getInt(getContext(), "playLastMode", 0) == 1 && StringUtil.isNotEmpty(rules.get(position).getLastClick());
                                            clickItem(position, playLast, true);
                                            break;
                                        case "分享链接":
                                            // Copies the URL with the forced clipboard call; any
                                            // failure is reported through DebugUtil along with the
                                            // exception.
                                            try {
                                                String url = rules.get(position).getCUrl();
                                                ClipboardUtil.copyToClipboardForce(getContext(), url);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                DebugUtil.showErrorMsg(CollectionListActivity.this, getContext(), e.getMessage(), e.getMessage(), e.getMessage(), e);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onLongClick(String text, int option) {

                                }
                            })
                    )
                    .show();
        }
    };
    /**
     * Offers four clear ranges in hours: 168 is 7 × 24, and -1 means no lower bound.
     */
    private View.OnClickListener addBtnListener = v -> new XPopup.Builder(getContext())
            .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
            .asBottomList("请选择清空时间范围", new String[]{"过去一小时", "过去24小时", "过去一周", "所有时间"}
                    , (position, text) -> {
                        switch (text) {
                            case "过去一小时":
                                deleteByTime(1);
                                break;
                            case "过去24小时":
                                deleteByTime(24);
                                break;
                            case "过去一周":
                                deleteByTime(168);
                                break;
                            case "所有时间":
                                deleteByTime(-1);
                                break;
                        }
                    })
            .show();
    private ArticleListRuleGroupAdapter.OnItemClickListener onGroupItemClickListener = new ArticleListRuleGroupAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position, GroupModel engine) {
            // The chosen chip is stored in the cg preference so initData can reopen on it. Picking
            // 全部 removes the key instead, so the next open falls back to the chip that
            // updateGroups selects.
            if ("全部".equals(engine.getGroup())) {
                PreferenceMgr.remove(getContext(), "cg");
            } else {
                PreferenceMgr.put(getContext(), "cg", engine.getGroup());
            }
            updateGroupClick(position);
        }

        @Override
        public void onLongClick(View view, int position, GroupModel engine) {
            // Read before the popups open, so the callbacks act on the chip that was long-pressed.
            String currentGroup = groups.get(position).getGroup();
            new XPopup.Builder(getContext())
                    .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                    .asCenterList("请选择操作", new String[]{"修改分组名称", "清除该分组所有内容"}, (index, text) -> {
                        switch (text) {
                            case "修改分组名称":
                                new XPopup.Builder(getContext())
                                        .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                                        .asInputConfirm("修改分组名", null, currentGroup
                                                , "请输入新分组名，不能为空"
                                                , newGroup -> {
                                                    if (TextUtils.isEmpty(newGroup)) {
                                                        ToastMgr.shortBottomCenter(getContext(), "分组名不能为空");
                                                        return;
                                                    }
                                                    // The rename runs on executorService behind a
                                                    // loading popup and sets only the group value. For
                                                    // 全部 it updates every row; otherwise it updates the
                                                    // rows whose group equals the old name.
                                                    loading(true);
                                                    executorService.execute(() -> {
                                                        ViewCollection viewCollection = new ViewCollection();
                                                        viewCollection.setGroup(newGroup);
                                                        if ("全部".equals(currentGroup)) {
                                                            viewCollection.updateAll();
                                                        } else {
                                                            viewCollection.updateAll("group = ?", currentGroup);
                                                        }
                                                        runOnUiThread(() -> loading(false));
                                                        // Pointing intentGroup and cg at the new name makes
                                                        // the reload select the renamed chip. eq compares
                                                        // groups, so the changed rows make loadData rebuild
                                                        // the lists.
                                                        CollectionListActivity.this.intentGroup = newGroup;
                                                        PreferenceMgr.put(getContext(), "cg", newGroup);
                                                        loadData();
                                                    });
                                                }
                                        ).show();
                                break;
                            case "清除该分组所有内容":
                                new XPopup.Builder(getContext())
                                        .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                                        .asConfirm("温馨提示", "确认删除整个分组所有内容？", () -> {
                                            // Deleting under 全部 removes every row, including the
                                            // private and 网页浏览 rows that chip hides. 网页浏览 is
                                            // matched by MITitle, and other chips by the group
                                            // column.
                                            if ("全部".equals(currentGroup)) {
                                                LitePal.deleteAll(ViewCollection.class);
                                                ToastMgr.shortCenter(getContext(), "已删除");
                                                loadData();
                                            } else if ("网页浏览".equals(currentGroup)) {
                                                String[] params = {"MITitle = ?", "网页浏览"};
                                                LitePal.deleteAll(ViewCollection.class, params);
                                                ToastMgr.shortCenter(getContext(), "已删除");
                                                loadData();
                                            } else {
                                                LitePal.deleteAll(ViewCollection.class, "group = ?", currentGroup);
                                                ToastMgr.shortCenter(getContext(), "已删除");
                                                loadData();
                                            }
                                        }).show();
                                break;
                        }
                    }).show();
        }
    };

    @Override
    protected View getBackgroundView() {
        return findView(R.id.ad_list_window);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activit_history;
    }

    @Override
    protected void initView2() {
        // The group chips scroll horizontally in a bottom bar, with MySnapHelper(2) attached to
        // it.
        bottomRecyclerView = findView(R.id.group_recycler_view);
        bottomRecyclerView.setOnClickListener(v -> {

        });
        CenterLayoutManager layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        bottomRecyclerView.setLayoutManager(layoutManager);
        groupAdapter = new ArticleListRuleGroupAdapter(getContext(), groups);
        groupAdapter.setOnItemClickListener(onGroupItemClickListener);
        bottomRecyclerView.setAdapter(groupAdapter);
        MySnapHelper snapHelper = new MySnapHelper(2);
        snapHelper.attachToRecyclerView(bottomRecyclerView);

        recyclerView = findView(R.id.ad_list_recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        TextView textView = findView(R.id.ad_list_title_text);
        textView.setText("我的收藏");
        Button addRule = findView(R.id.ad_list_add);
        // The add button is relabelled 清空 and opens the time-range menu.
        addRule.setText("清空");
        addRule.setOnClickListener(addBtnListener);

        // The list panel starts below the status bar plus 86 dp. For example, a 72 px status bar
        // at 3x density plus 258 px gives a top margin of 330 px.
        int statusBarHeight = MyStatusBarUtil.getStatusBarHeight(getContext());
        int topTabHeight = DisplayUtil.dpToPx(getContext(), 86);
        int top = statusBarHeight + topTabHeight;
        View view = findView(R.id.ad_list_bg);
        View window = findView(R.id.ad_list_window);
        // Tapping the backdrop window closes the screen.
        window.setOnClickListener(v -> finish());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = top;
        view.setLayoutParams(layoutParams);


        search_edit = findView(R.id.search_edit);
        search_clear = findView(R.id.search_clear);
        search_clear.setOnClickListener(v -> search_edit.setText(""));
        // A search extra prefills the box. The watcher is attached afterwards, so this text takes
        // effect through the filter in updateGroupRules rather than through the watcher.
        String search = getIntent().getStringExtra("search");
        if (StringUtil.isNotEmpty(search)) {
            search_edit.setText(search);
            search_clear.setVisibility(View.VISIBLE);
        }
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                String text = s.toString();
                if (StringUtil.isEmpty(text)) {
                    search_clear.setVisibility(View.INVISIBLE);
                } else {
                    search_clear.setVisibility(View.VISIBLE);
                }
                rules.clear();
                // Filters groupRules, not allRules, so the search stays inside the selected chip.
                // A row matches on its title, on a params JSON title field that starts with the
                // text, or on its URL. For example, ab matches params containing "title":"abc".
                // Empty text keeps every row.
                rules.addAll(Stream.of(groupRules).filter(viewCollection -> StringUtil.isEmpty(text)
                        || StringUtil.isNotEmpty(viewCollection.getMTitle()) && viewCollection.getMTitle().contains(text)
                        || StringUtil.isNotEmpty(viewCollection.getParams()) && viewCollection.getParams().contains("\"title\":\"" + text)
                        || StringUtil.isNotEmpty(viewCollection.getCUrl()) && viewCollection.getCUrl().contains(text)
                ).collect(Collectors.toList()));
                adapter.notifyDataSetChanged();
            }
        });
        smartRefreshLayout = findView(R.id.refresh_layout);
        smartRefreshLayout.setEnableRefresh(true);
        // Pull to refresh always starts an update pass, whatever the update-timing setting is.
        smartRefreshLayout.setOnRefreshListener(layout -> updateItemStatus());

        collectionSettings = findView(R.id.menu_icon);
        collectionSettings.setVisibility(View.VISIBLE);
        collectionSettings.setOnClickListener(this::showCollectionSettings);
        ViewTool.setLogBtn(this, (ViewGroup) getBackgroundView());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The group extra takes priority. The saved cg chip is used only when neither a group nor
        // a search extra was passed, so a search starts from the chip that getGroup finds
        // selected.
        intentGroup = getIntent().getStringExtra("group");
        if (StringUtil.isEmpty(intentGroup) && StringUtil.isEmpty(getIntent().getStringExtra("search"))) {
            intentGroup = PreferenceMgr.getString(getContext(), "cg", "");
        }
        adapter = new CollectionListAdapter(CollectionListActivity.this, rules);
        adapter.setOnItemClickListener(onItemClickListener);
        XGridLayoutManager gridLayoutManager = new XGridLayoutManager(getContext(), 3);
        // 书架模式下每项占一列，否则占满一行
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The span is read again for each position. Grid mode gives each item one of three
                // spans, which puts three items on a row, except under the 网页浏览 chip, which keeps
                // full rows.
                if (PreferenceMgr.getBoolean(getContext(), "hisGridMode", false)
                        && adapter != null
                        && !adapter.isWebViewGroup()
                ) {
                    return 1;
                }
                return 3;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(adapter.getDividerItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads. When the rows still match allRules, loadData only refreshes the
        // chips and stops.
        loadData(true);
    }

    private void updateGroups() {
        // Collects the distinct non-empty group names and sorts them. It then puts 网页浏览 first if
        // any row has that MITitle, and puts 全部 before everything. For example, groups B, A and an
        // empty group plus one web row give 全部, 网页浏览, A, B.
        List<GroupModel> newGroups = Stream.of(allRules).map(viewCollection -> StringUtil.isEmpty(viewCollection.getGroup()) ? null : viewCollection.getGroup()).filter(group -> group != null).distinct().map(group -> new GroupModel(group, false)).collect(Collectors.toList());
        Collections.sort(newGroups);
        boolean hadWebGroup = Stream.of(allRules).anyMatch(viewCollection -> "网页浏览".equals(viewCollection.getMITitle()));
        if (hadWebGroup) {
            newGroups.add(0, new GroupModel("网页浏览", false));
        }
        newGroups.add(0, new GroupModel("全部", false));
        // Comparing the name lists as JSON strings leaves the chips and their selection alone when
        // the names are unchanged. Only a real change resets the selection to 全部.
        List<String> origin = Stream.of(groups).map(GroupModel::getGroup).collect(Collectors.toList());
        String originStr = JSON.toJSONString(origin);
        List<String> newGroup = Stream.of(newGroups).map(GroupModel::getGroup).collect(Collectors.toList());
        String newGroupStr = JSON.toJSONString(newGroup);
        if (originStr.equals(newGroupStr)) {
            return;
        }
        groups.clear();
        groups.addAll(newGroups);
        groups.get(0).setSelected(true);
        // The chip list is replaced inside the calling task, so only the adapter notify is posted
        // to the UI thread.
        runOnUiThread(() -> groupAdapter.notifyDataSetChanged());
    }

    private boolean checkIsUpdated() {
        // Maps the collectionUpdateType setting to whether an automatic pass is already done. Type
        // 0 means once per screen instance, 1 means once per process through the static flag, and
        // 2 means never. Any other value starts a pass on every changed load.
        int type = PreferenceMgr.getInt(getContext(), "collectionUpdateType", 0);
        switch (type) {
            case 0:
                return isCheckedUpdate;
            case 1:
                return isCheckedUpdateOnce;
            case 2:
                return true;
            default:
                return false;
        }
    }

    private void showCollectionSettings(View view) {
        int type = PreferenceMgr.getInt(getContext(), "collectionUpdateType", 0);
        // index preselects the current setting in the timing list and stays 0 when no enum type
        // matches.
        int index = 0;
        CollectionUpdateTypeEnum[] list = CollectionUpdateTypeEnum.values();
        String[] types = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            CollectionUpdateTypeEnum collectionUpdateTypeEnum = list[i];
            types[i] = collectionUpdateTypeEnum.getName();
            if (collectionUpdateTypeEnum.getType() == type) {
                index = i;
            }
        }
        int finalIndex = index;
        new XPopup.Builder(getContext())
                .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                .atView(view)
                .asAttachList(new String[]{"列表/书架模式", "自动获取更新时机", "设置是否置顶更新", "一键续看模式"}, null,
                        (which, text) -> {
                            switch (text) {
                                case "列表/书架模式":
                                    // Grid mode is flipped and pushed to the adapter. The span
                                    // lookup reads the same preference, so both change together on
                                    // the notify.
                                    boolean isGridMode = PreferenceMgr.getBoolean(getContext(), "hisGridMode", false);
                                    isGridMode = !isGridMode;
                                    PreferenceMgr.put(getContext(), "hisGridMode", isGridMode);
                                    ToastMgr.shortBottomCenter(getContext(), isGridMode ? "已切换为书架模式" : "已切换为列表模式");
                                    adapter.setUseGrid(isGridMode);
                                    adapter.notifyDataSetChanged();
                                    break;
                                case "自动获取更新时机":
                                    new XPopup.Builder(getContext())
                                            .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                                            .asBottomList(text, types, null, finalIndex, (position, s1) -> {
                                                // Stores the enum's type code, not the list index,
                                                // and then reloads. The reload starts a pass only if
                                                // the rows changed and the new setting allows it.
                                                PreferenceMgr.put(getContext(), "collectionUpdateType", list[position].getType());
                                                ToastMgr.shortBottomCenter(getContext(), "设置成功");
                                                loadData();
                                            })
                                            .show();

                                    break;
                                case "设置是否置顶更新": {
                                    boolean topUpdate = PreferenceMgr.getBoolean(getContext(), "collectionTopUpdate", false);
                                    new XPopup.Builder(getContext())
                                            .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                                            .asBottomList("获取更新后是否置顶更新，当前：" + (topUpdate ? "置顶" : "不置顶"), new String[]{"置顶", "不置顶"}
                                                    , (position, s1) -> {
                                                        // Read by updateItemStatus when a pass starts, so a
                                                        // change applies from the next pass.
                                                        PreferenceMgr.put(getContext(), "collectionTopUpdate", "置顶".equals(s1));
                                                        ToastMgr.shortBottomCenter(getContext(), "已设置" + s1 + "更新");
                                                    })
                                            .show();
                                    break;
                                }
                                case "一键续看模式": {
                                    int mode = PreferenceMgr.getInt(getContext(), "playLastMode", 0);
                                    new XPopup.Builder(getContext())
                                            .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                                            .asConfirm(text, "开启后点击收藏会直达播放、阅读、正文页面，全自动跳转" +
                                                            "，当前" + (mode == 0 ? "未开启" : "已开启"),
                                                    "取消", mode == 0 ? "开启" : "关闭", () -> {
                                                        // Toggles playLastMode between 0 and 1; the row
                                                        // click handlers read it at tap time.
                                                        PreferenceMgr.put(getContext(), "playLastMode", mode == 0 ? 1 : 0);
                                                        ToastMgr.shortBottomCenter(getContext(), "已" + (mode == 0 ? "开启" : "关闭"));
                                                    }, () -> {
                                                    }, false).show();
                                    break;
                                }
                            }
                        })
                .show();
    }

    private void updateItemStatus() {
        if (isFinishing()) {
            return;
        }
        // shutdownNow interrupts the previous pass, including its latch wait, and drains the
        // queued tasks. Both pools share the one taskQueue object, so the new pool starts with an
        // empty queue.
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = new ThreadPoolExecutor(CORE_POOL_SIZE, 6, 0L, TimeUnit.SECONDS, taskQueue);
        }
        // Set before any task starts and cleared only by the final step of the pass.
        isUpdating = true;
        runOnUiThread(() -> adapter.notifyDataSetChanged());
        // Works on a copy of groupRules, so only the selected chip's rows are checked, and reloads
        // during the pass cannot change the list being walked.
        List<ViewCollection> list = new ArrayList<>(groupRules);
        boolean topUpdate = PreferenceMgr.getBoolean(getContext(), "collectionTopUpdate", false);
        // One count per row. Rows that are skipped count down at once, so an empty list lets the
        // wait finish immediately.
        CountDownLatch countDownLatch = new CountDownLatch(list.size());
        for (int i = 0; i < list.size(); i++) {
            // 视频链接 and 网页浏览 rows are skipped without running a rule.
            if ("视频链接".equals(list.get(i).getMITitle()) || "网页浏览".equals(list.get(i).getMITitle())) {
                countDownLatch.countDown();
                continue;
            }
            int finalIndex = i;
            executorService.execute(() -> {
                try {
                    final ViewCollection viewCollection = list.get(finalIndex);
                    ArticleListRule rule = HeavyTaskUtil.revertParamsToRule(viewCollection.getParams());
                    String url = rule.getUrl();
                    String chapterRule = rule.getLast_chapter_rule();
                    // A group containing noUpdate or 禁止更新 opts the row out, as does a rule with no
                    // last-chapter rule.
                    boolean canNotUpdate = StringUtil.isNotEmpty(viewCollection.getGroup()) && (viewCollection.getGroup().contains("noUpdate") || viewCollection.getGroup().contains("禁止更新"));
                    if (StringUtil.isEmpty(chapterRule) || canNotUpdate) {
                        countDownLatch.countDown();
                        return;
                    }
                    // Reuses the stored extra data so the last chapter text survives; a row
                    // without any gets a new object for its id.
                    ViewCollectionExtraData extraData = ViewCollectionExtraData.fromJson(viewCollection.getExtraData());
                    if (extraData == null) {
                        extraData = new ViewCollectionExtraData(viewCollection.getId());
                    }
                    extraData.setCollectionId(viewCollection.getId());
                    final ViewCollectionExtraData finalExtraData = extraData;
                    // Each callback below counts the latch down once on every path. Exceptions
                    // thrown before parse returns count down in the catch block of this task.
                    CollectionParser.parse(CollectionListActivity.this, url, rule, chapterRule, new BaseParseCallback<String>() {
                        @Override
                        public void start() {
                            if (isFinishing()) {
                                return;
                            }
                            Timber.i("updateItemStatus: 开始获取'%s-%s'的更新", viewCollection.getMTitle(), rule.getTitle());
                            // Clears the previous error and marks the row as updating. It saves
                            // through saveNotUpdateTime rather than save, and redraws the list.
                            finalExtraData.setLastChapterError("");
                            viewCollection.setUpdating(true);
                            if (viewCollection.getId() == finalExtraData.getCollectionId()) {
                                viewCollection.setExtraData(finalExtraData.toJson());
                                viewCollection.saveNotUpdateTime();
                                runOnUiThread(() -> adapter.notifyDataSetChanged());
                            }
                        }

                        @Override
                        public void success(String data) {
                            Timber.i("updateItemStatus: 成功获取'%s-%s'的更新：%s", viewCollection.getMTitle(), rule.getTitle(), data);
                            // The updating flag is cleared even when the screen is closing. Every
                            // path counts down once, after any save, so the reload after the await
                            // reads the saved row.
                            viewCollection.setUpdating(false);
                            if (viewCollection.getId() == finalExtraData.getCollectionId()) {
                                viewCollection.setExtraData(finalExtraData.toJson());
                                runOnUiThread(() -> adapter.notifyDataSetChanged());
                            }
                            // An unchanged or empty result saves nothing. Only a new chapter text
                            // marks the entry as updated.
                            if (StringUtil.isEmpty(data) || data.equals(finalExtraData.getLastChapterStatus()) || isFinishing()) {
                                countDownLatch.countDown();
                                return;
                            }

                            // A new chapter text records the text, the current time and the
                            // updated flag. clickItem clears that flag when the row is opened.
                            finalExtraData.setLastChapterStatus(data);
                            finalExtraData.setLastChapterUpdateTime(TimeUtils.getNowMills());
                            finalExtraData.setHasUpdatedChapter(true);
                            if (viewCollection.getId() == finalExtraData.getCollectionId()) {
                                viewCollection.setExtraData(finalExtraData.toJson());
                                // With top update on, the row takes the current time and a full
                                // save, and the reload after the wait moves it to the top.
                                // Otherwise it is saved through saveNotUpdateTime.
                                if (topUpdate) {
                                    viewCollection.setTime(new Date());
                                    viewCollection.save();
                                } else {
                                    viewCollection.saveNotUpdateTime();
                                }
                                runOnUiThread(() -> adapter.notifyDataSetChanged());
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public void error(String msg) {
                            Timber.i("updateItemStatus: 失去'%s-%s'的更新：%s", viewCollection.getMTitle(), rule.getTitle(), msg);
                            viewCollection.setUpdating(false);
                            if (viewCollection.getId() == finalExtraData.getCollectionId()) {
                                viewCollection.setExtraData(finalExtraData.toJson());
                                runOnUiThread(() -> adapter.notifyDataSetChanged());
                            }
                            // On a closing screen the error is neither recorded nor saved.
                            if (isFinishing()) {
                                countDownLatch.countDown();
                                return;
                            }
                            if (StringUtil.isNotEmpty(msg) && !isFinishing()) {
                                finalExtraData.setLastChapterError(msg);
                            }
                            if (viewCollection.getId() == finalExtraData.getCollectionId()) {
                                viewCollection.setExtraData(finalExtraData.toJson());
                                viewCollection.saveNotUpdateTime();
                                runOnUiThread(() -> adapter.notifyDataSetChanged());
                            }
                            countDownLatch.countDown();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    countDownLatch.countDown();
                }
            });
        }
        // Marked as checked once all tasks are queued, not when they finish, so a reload during
        // the pass does not start a second pass.
        isCheckedUpdate = true;
        isCheckedUpdateOnce = true;
        // The wait runs on the same pool as the parse tasks and holds one of its threads until
        // every row has counted down.
        executorService.execute(() -> {
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // A newer pass has replaced this one and finishes the refresh itself.
                e.printStackTrace();
                return;
            }
            if (isFinishing()) {
                return;
            }
            // A reload is needed only when the top-update setting may have changed the times used
            // for sorting. Clearing allRules makes it rebuild sortMap from the new times.
            if (topUpdate) {
                allRules.clear();
                loadData();
            }
            // The flag, the redraw and the end of the refresh animation are posted together to the
            // UI thread.
            runOnUiThread(() -> {
                isUpdating = false;
                adapter.notifyDataSetChanged();
                smartRefreshLayout.finishRefresh();
            });
        });
    }

    private void loadData() {
        loadData(false);
    }

    private Date getInitDate(ViewCollection viewCollection) {
        // Rows seen at the last full rebuild sort by their frozen time; rows added since then fall
        // back to their own saved time.
        return sortMap.containsKey(viewCollection.getId()) ? sortMap.get(viewCollection.getId()) : viewCollection.getTime();
    }

    private void loadData(boolean isResume) {
        // Runs through HeavyTaskUtil.executeNewTask. List changes below either happen in that task
        // or are posted to the UI thread.
        HeavyTaskUtil.executeNewTask(() -> {
            List<ViewCollection> newAllRules = null;
            // Only a rebuild from empty refreshes sortMap, so the order stays frozen between full
            // rebuilds even though the rows are reread each time.
            if (allRules.isEmpty()) {
                newAllRules = LitePal.findAll(ViewCollection.class);
                sortMap.clear();
                if (newAllRules != null) {
                    for (ViewCollection viewCollection : newAllRules) {
                        sortMap.put(viewCollection.getId(), viewCollection.getTime());
                    }
                }
            } else {
                newAllRules = LitePal.findAll(ViewCollection.class);
            }
            if (newAllRules == null) {
                newAllRules = new ArrayList<>();
            }
            // The list is sorted newest first, with entries without a date last.
            Collections.sort(newAllRules, (o1, o2) -> {
                return compareV(o1, o2);
            });
            // When the sorted rows match allRules by id, last click, group and sort time, only the
            // chips are refreshed and the current lists stay. Other fields, such as the title, are
            // not compared.
            if (eq(allRules, newAllRules)) {
                updateGroups();
                return;
            }
            allRules.clear();
            allRules.addAll(newAllRules);
            updateGroups();
            Timber.d("groups, %s", JSON.toJSONString(groups));
            // Order matters here. allRules and groups must be current before updateGroupRules
            // picks the chip and filters. showNotify posts its check after the refill has been
            // posted, so it reads the new first row.
            updateGroupRules();
            showNotify();
            if (!checkIsUpdated()) {
                updateItemStatus();
            }
        });
    }

    private void showNotify() {
        if (notifyShowed) {
            return;
        }
        notifyShowed = true;
        runOnUiThread(() -> {
            // The playLast preference defaults to true. The prompt also needs the top row to be a
            // 二级列表 entry with both a title and a last-click text.
            if (!PreferenceMgr.getBoolean(getContext(), "playLast", true)) {
                return;
            }
            if (rules.isEmpty()) {
                return;
            }
            ViewCollection latest = rules.get(0);
            if (!"二级列表".equals(latest.getMITitle())) {
                return;
            }
            String lastClick = DetailUIHelper.getLastClickText(latest.getLastClick());
            String title = latest.getMTitle();
            if (StringUtil.isEmpty(lastClick) || StringUtil.isEmpty(title)) {
                return;
            }
            // Shown at the bottom for 4.5 seconds and can be swiped away. Continuing calls
            // clickItem on row 0 with playLast set, and that call reads rules at tap time.
            Flashbar flashbar = new Flashbar.Builder(this)
                    .gravity(Flashbar.Gravity.BOTTOM)
                    .message("是否继续播放/阅读 " + title + " " + lastClick + "？ 左右滑动可以快速取消")
                    .negativeActionText("不再提示")
                    .negativeActionTapListener(f -> {
                        f.dismiss();
                        // 不再提示 turns the prompt off only after a second confirmation.
                        new XPopup.Builder(getContext())
                                .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                                .asConfirm("温馨提示",
                                        "确定不再显示继续播放/阅读提示？关闭后可以在UI界面自定义设置中重新开启",
                                        () -> {
                                            PreferenceMgr.put(getContext(), "playLast", false);
                                            ToastMgr.shortBottomCenter(getContext(), "设置成功");
                                        })
                                .show();
                    })
                    .positiveActionText("继续播放/阅读")
                    .positiveActionTapListener(f -> {
                        clickItem(0, true, false);
                        f.dismiss();
                    })
                    .enableSwipeToDismiss()
                    .duration(4500L)
                    .build();
            flashbar.show();
        });
    }

    /**
     * This is a reverse comparison: a later date sorts earlier, and no date sorts last.
     */
    private int compareV(ViewCollection o1, ViewCollection o2) {
        Date date1 = getInitDate(o1);
        Date date2 = getInitDate(o2);
        if (date1 == null) {
            return date2 == null ? 0 : 1;
        }
        if (date2 == null) {
            return -1;
        }
        // For example, with o1 at 10:00 and o2 at 09:00 this is negative, so o1 comes first.
        return date2.compareTo(date1);
    }

    private boolean eq(List<ViewCollection> list1, List<ViewCollection> list2) {
        // Elements match when both are null, or when id, last click and group agree and compareV
        // returns 0. compareV returns 0 for equal sort dates or when both dates are missing.
        return CollectionTools.INSTANCE.eq(list1, list2, (o1, o2) -> {
            if (o1 == null && o2 == null) {
                return true;
            }
            if (o1 == null || o2 == null) {
                return false;
            }
            ViewCollection m1 = (ViewCollection) o1;
            ViewCollection m2 = (ViewCollection) o2;
            return m1.getId() == m2.getId() && StringUtils.equals(m1.getLastClick(), m2.getLastClick())
                    && StringUtils.equals(m1.getGroup(), m2.getGroup())
                    && compareV(m1, m2) == 0;
        });
    }

    private void clickItem(int position, boolean playLast, boolean newWindow) {
        // Rebuilds the list rule from the stored params and passes it on as JSON through
        // FilmListActivity.putTempRule. fromActivity carries this instance's hashCode.
        ArticleListRule rule = HeavyTaskUtil.revertParamsToRule(rules.get(position).getParams());
        Intent intent = new Intent(getContext(), FilmListActivity.class);
        intent.putExtra("title", rules.get(position).getMTitle());
        intent.putExtra("picUrl", rules.get(position).getPicUrl());
        intent.putExtra("playLast", playLast);
        FilmListActivity.putTempRule(intent, JSON.toJSONString(rule));
        intent.putExtra("fromHistory", true);
        intent.putExtra("fromActivity", hashCode());
        ViewCollectionExtraData extraData = ViewCollectionExtraData.fromJson(rules.get(position).getExtraData());
        if (extraData == null) {
            extraData = new ViewCollectionExtraData(rules.get(position).getId());
        }
        // A new window is used when one is requested or when the entry's extra data says it opens
        // in one. If WindowListManger can bring that window to the front, no activity is started.
        if (newWindow || extraData.isNewWindow()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("windowId", extraData.getWindowId());
            intent.putExtra("newWindow", extraData.isNewWindow());
            boolean sameWindow = WindowListManger.INSTANCE.moveToFront(extraData.getWindowId());
            if (!sameWindow) {
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
        // Opening clears the updated-chapter flag and the updating mark, then saves the row and
        // redraws the list.
        extraData.setHasUpdatedChapter(false);
        rules.get(position).setUpdating(false);
        rules.get(position).setExtraData(extraData.toJson());
        rules.get(position).save();
        adapter.notifyDataSetChanged();
    }

    private void deleteByTime(int hour) {
        // The lower bound is in milliseconds. For example, 24 hours gives now minus 86,400,000,
        // and -1 lets every dated row pass the check.
        long limitTime = hour < 0 ? -1L : System.currentTimeMillis() - hour * 3600L * 1000L;
        int deleteCount = 0;
        // Walks rules, so only rows shown for the current chip and search are deleted. Rows
        // without a time are kept.
        for (ViewCollection viewCollection : rules) {
            if (viewCollection.getTime() != null && viewCollection.getTime().getTime() > limitTime) {
                deleteCount++;
                viewCollection.delete();
            }
        }
        // The reload picks up the deletions because allRules still holds the deleted rows, so the
        // comparison in loadData fails.
        loadData();
        int finalDeleteCount = deleteCount;
        // The count is posted through ThreadTool.runOnUI so the toast is shown on the UI thread.
        ThreadTool.INSTANCE.runOnUI(() -> ToastMgr.shortBottomCenter(getContext(), "已删除" + finalDeleteCount + "条数据"));
    }

    private void updateGroupRules() {
        updateGroupRules(null);
    }

    private boolean isWebViewGroup() {
        // Reads the selected chip through getGroup. By the time this runs, updateGroupRules has
        // already used up any pending intentGroup.
        return "网页浏览".equals(getGroup().getString("group"));
    }

    /**
     * With no index, reselects the chip that getGroup reports, which applies any pending
     * intentGroup. With an index, selects that chip and calls getGroup again. The first call
     * already emptied intentGroup, so the second call reports the chip just selected.
     */
    private void updateGroupRules(Integer groupIndex) {
        JSONObject group = getGroup();
        if (groupIndex == null) {
            resetGroupClick(group.getIntValue("groupIndex"));
        } else {
            resetGroupClick(groupIndex);
            group = getGroup();
        }
        String currentGroup = group.getString("group");
        groupRules.clear();
        for (ViewCollection viewCollection : allRules) {
            // An empty name counts as 全部; this happens when getGroup finds neither a pending name
            // nor a selected chip. 全部 leaves out groups containing private or 私密, and it leaves
            // out every 网页浏览 row.
            if (StringUtil.isEmpty(currentGroup) || "全部".equals(currentGroup)) {
                //全部
                if (StringUtil.isNotEmpty(viewCollection.getGroup()) &&
                        (viewCollection.getGroup().contains("private") || viewCollection.getGroup().contains("私密"))
                        || "网页浏览".equals(viewCollection.getMITitle())) {
                    continue;
                }
                groupRules.add(viewCollection);
            } else if (StringUtil.isNotEmpty(currentGroup) && "网页浏览".equals(currentGroup)) {
                //网页浏览
                if ("网页浏览".equals(viewCollection.getMITitle())) {
                    // The 网页浏览 chip matches on MITitle, not on the group column.
                    groupRules.add(viewCollection);
                }
            } else {
                //其他
                if (currentGroup.equals(viewCollection.getGroup())) {
                    // Other chips need an exact group match, so a private group appears only under
                    // its own chip.
                    groupRules.add(viewCollection);
                }
            }
        }
        // Applies the same filter as the text watcher, so reloads keep the current search text.
        String txt = search_edit.getText().toString();
        // The adapter's list is refilled on the UI thread, which reads it.
        List<ViewCollection> filtered = Stream.of(groupRules).filter(viewCollection -> StringUtil.isEmpty(txt)
                || StringUtil.isNotEmpty(viewCollection.getMTitle()) && viewCollection.getMTitle().contains(txt)
                || StringUtil.isNotEmpty(viewCollection.getParams()) && viewCollection.getParams().contains("\"title\":\"" + txt)
                || StringUtil.isNotEmpty(viewCollection.getCUrl()) && viewCollection.getCUrl().contains(txt)
        ).collect(Collectors.toList());
        runOnUiThread(() -> {
            rules.clear();
            rules.addAll(filtered);
            adapter.setWebViewGroup(isWebViewGroup());
            adapter.notifyDataSetChanged();
        });
    }

    private JSONObject getGroup() {
        JSONObject json = new JSONObject();
        // An empty name becomes null, so a name must be present before the pending-name branch
        // below is taken.
        String currentGroup = StringUtil.isEmpty(intentGroup) ? null : intentGroup;
        GroupModel lookGroup = new GroupModel(currentGroup, false);
        // Looks the name up with contains and indexOf, so GroupModel's equality decides the match.
        // A pending name that is not among the chips falls back to the selected chip.
        boolean contain = groups.contains(lookGroup);
        if (StringUtil.isNotEmpty(currentGroup) && contain) {
            json.put("groupIndex", groups.indexOf(lookGroup));
            json.put("group", currentGroup);
        } else {
            for (int i = 0; i < groups.size(); i++) {
                GroupModel groupModel = groups.get(i);
                if (groupModel.isSelected()) {
                    currentGroup = groupModel.getGroup();
                    json.put("groupIndex", i);
                    json.put("group", currentGroup);
                    break;
                }
            }
        }
        // Cleared on every path, so a name from the intent, cg or a rename applies to one
        // selection only.
        intentGroup = "";
        return json;
    }

    private void resetGroupClick(int groupIndex) {
        // Works on the adapter's list. Only the first selected chip is cleared, and index 0 is
        // cleared when none is selected. groupIndex must be a valid index.
        List<GroupModel> groups = groupAdapter.getList();
        int selectedIndex = 0;
        for (int i = 0; i < groups.size(); i++) {
            GroupModel groupModel = groups.get(i);
            if (groupModel.isSelected()) {
                selectedIndex = i;
                break;
            }
        }
        groups.get(selectedIndex).setSelected(false);
        groups.get(groupIndex).setSelected(true);
        runOnUiThread(() -> groupAdapter.notifyDataSetChanged());
    }

    private void updateGroupClick(int groupIndex) {
        updateGroupRules(groupIndex);
    }

    private void loading(boolean show) {
        // Built once on first use and then reused, shown or dismissed on each call.
        if (loadingPopupView == null) {
            loadingPopupView = new XPopup.Builder(getContext())
                    .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                    .asLoading();
        }
        if (show) {
            loadingPopupView.setTitle("Loading...");
            loadingPopupView.show();
        } else {
            loadingPopupView.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Interrupts any running update pass; its latch wait then returns without finishing the
        // refresh.
        executorService.shutdownNow();
        super.onDestroy();
    }

    /**
     * Returns the static flag, so a pass started by any instance of this screen is reported.
     */
    public boolean isUpdating() {
        return isUpdating;
    }
}
