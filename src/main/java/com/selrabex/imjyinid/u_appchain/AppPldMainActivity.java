/*
 * Main screen for the register books: a grid holds one entry per row of tblPldBook, each with its
 * record count, followed by a final total entry. Tapping an entry opens that book's record list,
 * and long-pressing offers edit or delete. Toolbar icons start the code scanner, the camera or the
 * book editor. Every change path ends in loadBookList: onActivityResult for request code 1, a
 * delete, or an EventChangePldBook event posted through the main-looper handler. EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.selrabex.imjyinid.u_appchain;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionBase;
import com.selrabex.imjlib.imjpermission.IMJPermissionCamera;
import com.selrabex.imjlib.imjpermission.IMJPermissionCameraCallBack;
import com.selrabex.imjlib.scan.view.MipcaActivityCapture;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.adapter.PldBookAdapter;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.bean.BeanEmbedBook;
import com.selrabex.imjyinid.u_appchain.bean.BeanPldRecord;
import com.selrabex.imjyinid.u_appchain.camera.CameraActivity;
import com.selrabex.imjyinid.u_appchain.data.AppChainDBHelper;
import com.selrabex.imjyinid.u_appchain.event.EventChangePldBook;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppPldMainActivity extends AppBaseActivity
{
    private static final int MSG_REFRESHLIST = 1;
    private static final int MSG_REFRESHBOOK = 999;
    /**
     * After each load the last element is the total entry with uuid "All", so positions below size
     * minus one are real books.
     */
    List<BeanEmbedBook> bookList;
    PldBookAdapter adapterBook;
    GridView gv_book_list;
    /**
     * Sum of record counts across all books, rebuilt from zero on each load.
     */
    int allNumber;

    /**
     * Bound to the main looper so loadBookList, which replaces the grid adapter, runs on the UI
     * thread even when posted from elsewhere.
     */
    public Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_REFRESHLIST:
                    loadBookList();
                    break;
                // The book id carried in msg.obj is not read; this case reloads the whole list
                // just like MSG_REFRESHLIST.
                case MSG_REFRESHBOOK:
                    loadBookList();
                    break;

                //case 没有处理的case，默认处理
                default:
                    break;
            }
        }
    };
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_appchain_pldmain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("内置：拍立得");
        IMJView.setOnclicker(this, R.id.iv_scan, onClicker);
        IMJView.setOnclicker(this, R.id.iv_camera, onClicker);
        IMJView.setOnclicker(this, R.id.iv_addcategory, onClicker);

        gv_book_list = findViewById(R.id.gv_book_list);
        loadBookList();
        gv_book_list.setOnItemClickListener((parent, view, position, id) ->
        {
            goRecordList(position);
        });

        gv_book_list.setOnItemLongClickListener((parent, view, position, id) ->
        {
            AppPldBookAskDeleteOrEditDialog dialog = new AppPldBookAskDeleteOrEditDialog(this);
            dialog.setClickListener(cancelOrEdit ->
            {
                // "1" means delete and any other answer means edit; editing is skipped for the
                // last position, the total entry.
                if (!cancelOrEdit.equals("1"))//编辑
                {
                    if (position != bookList.size() - 1)
                    {
                        goEditBook(position);
                    }
                }
                else//删除
                {
                    goRemoveBook(position);
                }
                dialog.dismiss();
            }).show();

            // Returning true consumes the long press so the item click listener does not also
            // fire.
            return true;
        });

        /**注册事件*/
        EventBus.getDefault().register(AppPldMainActivity.this);
    }


    /**
     * Unregistering here pairs with the register in onCreate; without it EventBus would keep
     * delivering events to a destroyed activity.
     */
    @Override
    public void onDestroy()
    {
        //解除订阅
        EventBus.getDefault().unregister(AppPldMainActivity.this);
        super.onDestroy();
    }

    View.OnClickListener onClicker = (v) ->
    {
        switch (v.getId())
        {
            case R.id.iv_scan:
                doScan();
                break;

            case R.id.iv_camera:
                // Clears the saved record in AppChainGlobal before opening the camera with request
                // code 2005.
                AppChainGlobal.savedRecord = null;
                CameraActivity.startCamera(this, 2005, CameraActivity.MongolianLayerType.IDCARD_POSITIVE, false);
                break;

            case R.id.iv_addcategory:
                Intent intent = new Intent(this, AppPldBookEditActivity.class);
                // Here isnew is a real boolean, and request code 1 makes onActivityResult reload
                // the list on RESULT_OK.
                intent.putExtra("isnew", true);
                startActivityForResult(intent, 1);
                break;

            default:
                break;
        }
    };

    private void goRecordList(int position)
    {
        // For the total entry the uuid extra is "All", not a stored book id.
        adapterBook.changeSelected(position);
        Intent intent = new Intent(this, AppPldRecordListActivity.class);
        intent.putExtra("tblBook_uuid", bookList.get(position).uuid);
        intent.putExtra("tblBook_bname", bookList.get(position).bname);
        startActivity(intent);
    }

    /**
     * 编辑登记簿
     */
    private void goEditBook(int position)
    {
        adapterBook.changeSelected(position);
        // The bean goes out as the Serializable "category" extra that AppPldBookEditActivity reads
        // back; request code 1 ties a save to a reload.
        BeanEmbedBook beanB = (BeanEmbedBook) adapterBook.getItem(position);
        Intent intent = new Intent(this, AppPldBookEditActivity.class);
        intent.putExtra("isnew", false);
        intent.putExtra("category", beanB);
        startActivityForResult(intent, 1);

    }

    /**
     * 删除一个登记簿
     */
    private void goRemoveBook(int position)
    {
        // Requires at least one real book and refuses the last position, which is the total entry;
        // with only the total entry present, size is 1 and the toast is shown.
        if (bookList.size() > 1 && position != bookList.size() - 1)
        {
            if (DialogPrompt.YesNo("真的要删除吗？"))
            {
                String uuid = bookList.get(position).uuid;
                // The book row is deleted before its records are looked up by the same uuid in
                // deletePldRecordForBook.
                AppChainDBHelper.deleteBookInfo(uuid);
                deletePldRecordForBook(uuid);
                // Removing locally keeps bookList consistent until the posted MSG_REFRESHLIST
                // rebuilds it from the database.
                bookList.remove(position);
                allNumber = 0;
                handler.sendEmptyMessage(MSG_REFRESHLIST);
            }
        }
        else
        {
            IMJToast.show("当前登记簿不可删除！！");
        }

    }

    /**
     * 加载登记簿到列表
     */
    private void loadBookList()
    {
        // A new list and a new adapter are built on each call, so any earlier adapterBook
        // reference goes stale.
        bookList = new ArrayList<BeanEmbedBook>();
        allNumber = 0;
        Cursor cursor = AppChainDBHelper.query("tblPldBook");
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                BeanEmbedBook beanB = new BeanEmbedBook();
                beanB.setData(cursor);
                // One extra query per book for its record count; a null cursor leaves number unset
                // here and adds nothing to the total.
                Cursor cursorRecord = AppChainDBHelper.queryPldRecord(beanB.uuid);
                if (cursorRecord != null)
                {
                    beanB.number = cursorRecord.getCount();
                    allNumber += cursorRecord.getCount();
                    cursorRecord.close();
                }
                bookList.add(beanB);
            }
            cursor.close();
        }

        // Example: books with 3 and 5 records give this total entry the number 8.
        BeanEmbedBook beanB = new BeanEmbedBook();
        beanB.uuid = "All";
        beanB.bname = "总计";
        beanB.bclass = "";
        beanB.bgrade = "";
        beanB.bdescription = "所有记录总计";
        beanB.number = allNumber;
        bookList.add(beanB);


        adapterBook = new PldBookAdapter(bookList, this);
        gv_book_list.setAdapter(adapterBook);
        adapterBook.notifyDataSetChanged();
    }


    /**
     * 扫描
     */
    private void doScan()
    {
        IMJPermissionCamera.check(this, new IMJPermissionCameraCallBack()
        {
            @Override
            public void hasPermission(boolean isHasPermission)
            {
                Intent intent = new Intent();
                intent.putExtra("from", "MainActivity");
                intent.putExtra("action", "edit");
                intent.setClass(AppPldMainActivity.this, MipcaActivityCapture.class);
                // The result arrives in onActivityResult under VV_SCANCODE.
                AppPldMainActivity.this.startActivityForResult(intent, IMJLibConfig.VV_SCANCODE);
            }
        });
    }

    /**
     * 删除一个登记簿后，把登记簿下的登记单逐条删除
     */
    private void deletePldRecordForBook(String bid)
    {
        // Each record is loaded into a BeanPldRecord before deletion, since deletePldRecord takes
        // the bean and this activity rather than an id.
        Cursor cursor = AppChainDBHelper.queryPldRecord(bid);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                BeanPldRecord plfRecord = new BeanPldRecord();
                plfRecord.setData(cursor);

                AppChainDBHelper.deletePldRecord(plfRecord, this);
            }
            cursor.close();
        }

    }


    /**
     * 处理编辑登记簿和扫描的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Clog.v("ON************************");
        switch (requestCode)
        {
            case 1:
                // Request code 1 covers both the add icon and goEditBook; only a save, which sets
                // RESULT_OK, triggers a reload.
                if (resultCode == RESULT_OK)
                {
                    loadBookList();
                }
                break;

            case IMJLibConfig.VV_SCANCODE:
                // Stays "NOCODE" when the intent or its extras are missing, and that marker is
                // still handed to doProcessScanCode.
                String scanResult = "NOCODE";
                if (data != null)
                {
                    Bundle bundle = data.getExtras();
                    if (bundle != null)
                    {
                        scanResult = bundle.getString("result");
                        Clog.v("SCAN = " + scanResult);

                        try
                        {
                            // The re-encoded strings are only printed; scanResult itself reaches
                            // doProcessScanCode unchanged.
                            String s = new String(scanResult.getBytes("UTF-8"), "UTF-8");// 将内码转换为UTF-8
                            System.out.println("这是转了UTF-8的" + s);

                            boolean bIsUTF8 = false;
                            System.out.println("是为:" + bIsUTF8);

                            s = new String(scanResult.getBytes("ISO-8859-1"), "GB2312");// 将内码转换为GB2312
                            System.out.println("这是转了GB2312的" + s);
                        }
                        catch (UnsupportedEncodingException e)
                        {
                        }
                    }
                    else
                    {
                        scanResult = "NOCODE";
                    }
                }
                else
                {
                    scanResult = "NOCODE";
                }

                AppSearchActivity.doProcessScanCode(this, scanResult);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IMJPermissionBase.onRequestResult(this, requestCode, grantResults);
    }

    /**
     * 登记簿变化时刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceivePldBookChanged(EventChangePldBook msg)
    {
        Clog.v("onReceiveMsg: " + msg.toString());
        String book = msg.getBookid();
        if (book == null)
        {
            handler.sendEmptyMessage(MSG_REFRESHLIST);
        }
        else
        {
            Message message = new Message();
            message.what = MSG_REFRESHBOOK;
            message.obj = book;
            handler.sendMessage(message);
        }
    }

}
