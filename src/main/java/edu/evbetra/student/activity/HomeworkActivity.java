/*
 * Main homework screen: a notice banner on top, a horizontal strip of subject tabs kept in step
 * with a ViewPager of HomeworkFragment pages, and a drop-down search panel whose chosen type and
 * catalog become query fields on the current page's SubjectHomeworkInput. Notices and subjects are
 * fetched with Rx on the io scheduler and delivered on the main thread to subscriber objects.
 * Selecting a tab moves the pager, and a page change moves the tab selection and reapplies the
 * shared filter to that page. The app bar's offset tells the current page whether the list is at
 * the top.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.HomeworkPagerAdapter;
import edu.evbetra.student.adapter.SubjectAdapter;
import edu.evbetra.student.fragment.HomeworkFragment;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.FetchNoticeInput;
import edu.evbetra.student.model.NoticeInfo;
import edu.evbetra.student.model.SubjectHomeworkInfo;
import edu.evbetra.student.model.SubjectItem;
import edu.evbetra.student.model.input.SubjectHomeworkInput;
import edu.evbetra.student.view.HomeworkPopSearchLayout;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeworkActivity extends BaseActivity2 implements AppBarLayout.OnOffsetChangedListener
    , ViewPager.OnPageChangeListener, SubjectAdapter.SubjectSelectListener, HomeworkPagerAdapter.HomeworkPagerListener
    , HomeworkPopSearchLayout.SearchTypeListener {

  /**
   * Banner auto-scroll period in milliseconds, used only when there is more than one notice.
   */
  private final int bannerInterval = 3000;

  private RecyclerView subjectList;
  SubjectAdapter subjectAdapter;
  private LinearLayoutManager layoutManager;

  ViewPager homeworkPager;
  HomeworkPagerAdapter homeworkPagerAdapter;

  HomeworkPopSearchLayout searchLayout;

  ConvenientBanner banner;
  List<NoticeInfo.NoticeItem> notices;

  ImageView arrowImage;
  private int appBarRange;
  private TextView searchNameText;

  @Override
  protected void initTitle() {
  }

  @Override
  protected void readIntentExtras() {
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_homework;
  }

  @Override
  public void initViews() {
    // Views and adapters are all built before fetchSubjects sends its request.
    setupBanner();
    setupSubjects();
    setupHomeworkPager();
    setupSearch();
    setupAppBar();

    fetchSubjects();

    setupUploadButton();
  }

  private void setupUploadButton() {
    findViewById(R.id.tv_upload_paper).setOnClickListener(new UploadClickListener(this));
  }

  private void setupAppBar() {
    AppBarLayout abl = (AppBarLayout) findViewById(R.id.abl);
    abl.addOnOffsetChangedListener(this);
  }

  private void setupSearch() {
    searchNameText = (TextView) findViewById(R.id.tv_search_name);
    arrowImage = (ImageView) findViewById(R.id.iv_arrow);
    searchLayout = (HomeworkPopSearchLayout) findViewById(R.id.hpsl);
    searchLayout.setCallback(this);
    searchLayout.setOnClickListener(new SearchLayoutClickListener(this));
    ArrowClickListener listener = new ArrowClickListener(this);
    arrowImage.setOnClickListener(listener);
    searchNameText.setOnClickListener(listener);
  }

  /**
   * Fades the panel in from alpha 0 after making it visible, scales it back to full height and
   * turns the arrow to 180 degrees.
   */
  private void expandView(View target, View arrow) {
    target.setAlpha(0);
    target.setVisibility(View.VISIBLE);
    ViewCompat.animate(target)
        .alpha(1)
        .scaleY(1)
        .setListener(new ExpandAnimListener(this))
        .start();
    ViewCompat.animate(arrow)
        .rotation(180)
        .start();
  }

  /**
   * Fades and flattens the panel to zero height. The arrow animates on to 360 degrees, which shows
   * the same as its starting direction.
   */
  final void collapseView(final View target, View arrow) {
    ViewCompat.animate(target)
        .alpha(0)
        .scaleY(0)
        .setListener(new CollapseAnimListener(this))
        .start();
    ViewCompat.animate(arrow)
        .rotation(360)
        .start();
  }

  private void setupSubjects() {
    subjectList = (RecyclerView) findViewById(R.id.rv_subject);
    layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    subjectList.setLayoutManager(layoutManager);
    subjectAdapter = new SubjectAdapter(null);
    subjectAdapter.setListener(this);
    subjectList.setAdapter(subjectAdapter);
  }

  private void setupHomeworkPager() {
    homeworkPager = (ViewPager) findViewById(R.id.vp_homework);
    homeworkPager.addOnPageChangeListener(this);
    homeworkPagerAdapter = new HomeworkPagerAdapter(getSupportFragmentManager());
    homeworkPagerAdapter.setListener(this);
    homeworkPager.setAdapter(homeworkPagerAdapter);
  }

  private void setupBanner() {
    if(notices == null) {
      notices = new ArrayList<>();
      NoticeInfo.NoticeItem defaultNotice = new NoticeInfo.NoticeItem();
      defaultNotice.img = "res://" + getApplicationContext().getPackageName()
          + "/" + R.drawable.default_banner;
      defaultNotice.type = 2;
      notices.add(defaultNotice);
    }

    banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
    banner.setPages(new BannerHolderCreator(this), notices)
          .setPageIndicator(new int[]{R.drawable.ic_page_indicator_unfocused, R.drawable.ic_page_indicator_focused})
          .setOnItemClickListener(new BannerItemClickListener(this));

    fetchNotices();
  }

  private void fetchNotices() {
      ApiClient.getInstance().getNotices(new FetchNoticeInput().toMap())
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new NoticesSubscriber(this));
  }

  private void fetchSubjects() {
    ApiClient.getInstance().getSubjects("subjectstable")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SubjectsSubscriber(this));
  }

  @Override
  public void onPause() {
    super.onPause();
    banner.stopTurning();
  }

  @Override
  public void onResume() {
    super.onResume();
    // With only the default notice or a single notice, the banner stays still.
    if(notices.size() > 1) {
      banner.startTurning(bannerInterval);
    }
  }


  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Keeps the tab strip in step with a swipe and scrolls the selected tab into view.
    subjectAdapter.setSelected(position);
    layoutManager.scrollToPosition(position);
    if (searchLayout.getVisibility() == View.VISIBLE) {
      collapseView(searchLayout, arrowImage);
    }

    HomeworkFragment page = homeworkPagerAdapter.getFragment(homeworkPager.getCurrentItem());
    if(page != null) {
      SubjectHomeworkInput input = page.getSearchInput();
      // A page built under an older filter is brought in line with the panel's current type and
      // catalog when it is shown. Its input is changed only when one of the two differs.
      if(input != null) {
        if(searchLayout.getSearchType() != input.searchType
            || searchLayout.getCatalog() != input.searchCatalog) {
          applySearchFilter(searchLayout.getSearchType(), searchLayout.getCatalog(), input);
          page.updateSearchInput(input);
        }
      }
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onSubjectSelected(int position, SubjectItem subject) {
    if (homeworkPager != null && homeworkPagerAdapter != null) {
      homeworkPager.setCurrentItem(position);
    }
  }

  @Override
  public void onSearchTypeSelected(int searchType) {
    // Applies the filter to the page on screen only. Other pages pick it up in onPageSelected.
    // Type and catalog are read back from searchLayout.
    HomeworkFragment fragment = homeworkPagerAdapter.getFragment(homeworkPager.getCurrentItem());
    if(fragment != null) {
      SubjectHomeworkInput input = fragment.getSearchInput();
      applySearchFilter(searchLayout.getSearchType(), searchLayout.getCatalog(), input);
      fragment.updateSearchInput(input);
    }
    if(searchLayout.getVisibility() == View.VISIBLE) {
      collapseView(searchLayout, arrowImage);
    }
    // The label next to the arrow shows the tab text for the chosen catalog.
    searchNameText.setText(searchLayout.getTabText(searchLayout.getCatalog()));
  }

  /**
   * Rewrites input for a new search: paging restarts at lastid 0, and both status filters are
   * cleared before the one for this type is set. Types are powers of two. For example, 8 sets
   * finished to 2 and leaves deliver_ut null, and 1 sets neither. Any other type throws.
   */
  private void applySearchFilter(int searchType, int catalog, SubjectHomeworkInput input) {
    input.lastid = 0;
    input.finished = null;
    input.deliver_ut = null;
    input.searchType = searchType;
    input.setSearchCatalog(catalog);

    switch (input.searchType) {
      case 1:
        break;
      case 2:
        input.finished = 0;
        break;
      case 4:
        input.finished = 3;
        break;
      case 8:
        input.finished = 2;
        break;
      case 16:
        input.finished = 1;
        break;
      case 32:
        input.deliver_ut = 4;
        break;
      default:
        throw new RuntimeException("u cannot go here");
    }
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // The total scroll range is read once, on the first callback that finds it still zero.
    if (appBarRange == 0) {
      appBarRange = appBarLayout.getTotalScrollRange();
    }

    HomeworkFragment fragment = homeworkPagerAdapter.getFragment(homeworkPager.getCurrentItem());
    if(fragment != null) {
      // An offset of 0 means the app bar is fully expanded, which the page is told as being at the
      // top.
      fragment.setAtTop(0 == verticalOffset);
    }
  }

  @Override
  public void onNewListLoaded(List<SubjectHomeworkInfo.HasnewListBean> data) {
    subjectAdapter.setData(data);
  }

  void openPaperPicture(int classId) {
    Intent intent = new Intent(this, PaperPictureActivity.class);
    intent.putExtra("FORWARD_DATA", classId);
    startActivity(intent);
  }

}
