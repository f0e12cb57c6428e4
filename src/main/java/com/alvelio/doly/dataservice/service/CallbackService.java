/*
 * Receives callbacks from the data service through the ICallbackService binder stub. Status,
 * progress, UI actions, finish blocks and bookmark requests are forwarded to a CallbackHandler so
 * they run on its thread. detach nulls the handler, so later calls are dropped. Bookmark updates,
 * viewer info and scrapbook reports are handled directly in the calling thread through
 * FenroLorApi, Gson and ScrapBookModuleManager.
 */
package com.alvelio.doly.dataservice.service;

import android.os.RemoteException;

import app.context.ExternalStorage;

import com.google.gson.Gson;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.doly.dataservice.ActionRequest;
import com.alvelio.doly.dataservice.BLAction;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.entities.BaseEntity;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.utils.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapBookModuleManager;
import jp.co.welrirel.android.xmdf.scrap.ScrapInitInfo;

public class CallbackService extends ICallbackService.Stub {

    private static final Logger.Java logger = Logger.createJavaLogger("CallbackService");

    private CallbackHandler handler;

    public CallbackService(CallbackHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void setStatus(final int code) throws RemoteException {
        logger.traceb("handleInitServiceComplete").format("code", code);
        CallbackHandler handler = this.handler;
        if (handler != null) {
            // Delivered as a posted runnable, not a message.
            handler.notifyInitComplete(code);
        }
    }

    public void detach() {
        this.handler = null;
    }

    @Override
    public void setFloatValue(String key, float progress) {
        CallbackHandler handler = this.handler;
        if (handler == null) {
            return;
        }
        // Progress is dropped silently when detached, while setEntity logs in the same case.
        handler.notifyProgress(key, progress);
    }

    @Override
    public void setEntity(int uiActionId, BaseEntity outputParam) throws RemoteException {
        logger.traceb("handleUiActionId").add("uiActionId", uiActionId).addClass("outputParam", outputParam).build();

        CallbackHandler handler = this.handler;
        if (handler == null) {
            logger.error("handleUiActionId failed, MainActivity is null.");
            return;
        }
        // Packs the UI action id into arg1 and the entity into obj, the layout handleUiAction
        // reads.
        handler.sendMessage(handler.obtainMessage(CallbackHandler.MessageCodes.WHAT_SEND_ACTION_TO_UI, uiActionId, 0, outputParam));
    }

    @Override
    public void sendAction(String argument, BLAction action){
        CallbackHandler handler = this.handler;
        if (handler == null) {
            logger.error("handleFinishBlock failed, MainActivity is null.");
            return;
        }
        // Wraps the action and its argument so the handler can look up the FinishBlock on its own
        // thread.
        handler.sendMessage(handler.obtainMessage(CallbackHandler.MessageCodes.WHAT_EXECUTE_FINISH_BLOCK, new ActionRequest(action, argument)));
    }

    @Override
    public void cancel(){
        CallbackHandler handler = this.handler;
        if (handler == null) {
            return;
        }
        // Sends the bookmark request, which makes the handler run the controller's autosave.
        handler.sendMessage(handler.obtainMessage(CallbackHandler.MessageCodes.WHAT_REQUEST_BOOKMARKS, 0, 0, null));
    }

    @Override
    public void finish(){
    }

    @Override
    public void notifyMessage(String messageString, String contents_id){
        FenroLorApi api = FenroLorApi.getInstance();

        // The JSON carries the current bookmark, the bookmarks to add and the bookmarks to delete,
        // each converted with contents_id.
        JNIGetDataInfo._NotifyUpdateBookmarksArgs message = new Gson().fromJson(messageString, JNIGetDataInfo._NotifyUpdateBookmarksArgs.class);
        BookmarkProperty currentBookmark = null;
        if(message.current_bookmark != null){
            currentBookmark = message.current_bookmark.toBookmarkProperty(contents_id);
            // Process counts are reset to 0 on every converted bookmark before the update.
            currentBookmark.setProcessCount(0);
        }

        ArrayList<BookmarkProperty> externalBookmarkList = new ArrayList<BookmarkProperty>();
        ArrayList<BookmarkProperty> deleteBookmarkList = new ArrayList<BookmarkProperty>();


        // A missing list leaves its target list empty rather than null.
        if(message.bookmarks != null) {
            String.valueOf(message.bookmarks.size());
            for(JNIGetDataInfo._Bookmark b : message.bookmarks){
                b.process_count = 0;
                BookmarkProperty bookmarkProperty = b.toBookmarkProperty(contents_id);
                externalBookmarkList.add(bookmarkProperty);
            }
        }
        if(message.delete_bookmarks != null) {
            String.valueOf(message.delete_bookmarks.size());
            for(JNIGetDataInfo._Bookmark b : message.delete_bookmarks){
                b.process_count = 0;
                BookmarkProperty bookmarkProperty = b.toBookmarkProperty(contents_id);
                deleteBookmarkList.add(bookmarkProperty);
            }
        }

        // processed_count and request_id are passed through unchanged from the message.
        api.updateBookmarks(externalBookmarkList, currentBookmark, deleteBookmarkList, message.processed_count, message.request_id);
    }

    @Override
    public String getMessage() {
        FenroLorApi api = FenroLorApi.getInstance();
        // Copies status, content id and MIME type from the viewer info map into a JSON string; the
        // casts fail if a map value has another type.
        Map<String,Object> result = api.getViewerInfo();
        JNIGetDataInfo._ViewerInfoArgs message = new JNIGetDataInfo._ViewerInfoArgs();
        message.status = (Integer) result.get("viewerInfoStatus");
        message.contents_id = (String) result.get("viewerInfoContentID");
        message.mine_type = (String) result.get("viewerInfoMimeType");
        return new Gson().toJson(message);
    }


    /**
     * スクラップブックを作成(reportType 0)またはコピー(reportType 3)する。
     * スクラップエンジンが未初期化の場合は一時的に初期化し、終了時に解放する。
     */
    @Override
    public void reportResult ( int reportType, int resultRet, String scrapbookInfoString, String destScrapbookInfoString ) {
        boolean initialized = false;
        // Set only when this call initializes the engine itself.
        String tmpScrapbookPath = "";
        try {
            if (!ScrapBookModuleManager.isInitialized()) {
                // The temporary scrapbook directory sits under the app cache directory and is
                // created if it is absent.
                tmpScrapbookPath = ExternalStorage.getContext().getApplicationContext().getCacheDir().getPath() + "/tmpScrap/";
                File tmpScrapbookDir = new File(tmpScrapbookPath);
                if(!tmpScrapbookDir.exists()){
                    tmpScrapbookDir.mkdirs();
                }
                int initResult = ScrapBookModuleManager.init_ScrapModuleEngine(new ScrapInitInfo(tmpScrapbookPath));
                // On a nonzero init result the method returns; finally still runs, but with
                // initialized false the engine is not released.
                if(initResult != 0){
                    logger.error("cleanScrapbook init err ret=" + initResult);
                    return;
                }
                initialized = true;
            }
            Gson gson = new Gson();
            JNIGetDataInfo._ScrapbookInfo scrapbook_info = gson.fromJson(scrapbookInfoString, JNIGetDataInfo._ScrapbookInfo.class);

            JNIGetDataInfo._ScrapbookInfo destScrapbook_info = null;
            // Parsed only when non-empty; case 3 reads it, so a copy report needs a destination
            // string.
            if(destScrapbookInfoString != null && ! destScrapbookInfoString.isEmpty()) {
                destScrapbook_info = gson.fromJson(destScrapbookInfoString, JNIGetDataInfo._ScrapbookInfo.class);
            }

            // Report types other than 0 and 3 only go through the engine setup and cleanup.
            switch (reportType) {
                case 0: {
                    ScrapbookInfo scrapbookInfo = new ScrapbookInfo(
                            scrapbook_info.ContentID, scrapbook_info.ContentTitle
                            , scrapbook_info.ContentPath, scrapbook_info.ThumbnailPath, scrapbook_info.ContentDescription
                    );
                    ScrapBookModuleManager.make_ScrapBook(scrapbookInfo);
                    break;
                }
                case 3: {
                    CopyScrapbookInfo scrapbookInfo = new CopyScrapbookInfo(
                            destScrapbook_info.ContentPath,scrapbook_info.ContentPath,scrapbook_info.ContentID
                    );
                    // The filter below reads the destination bookmark list from the same info
                    // object after the copy call.
                    ScrapBookModuleManager.copy_ScrapBook(scrapbookInfo);
                    //種別1以外のしおりをコピー先から削除する
                    ArrayList<BookmarkProperty> externalBookmarkList =new ArrayList<BookmarkProperty>();
                    for (BookmarkProperty b :scrapbookInfo.getDestBookmarkList()){
                        // E.g. types 1, 2, 1 and 3 leave two bookmarks, types 2 and 3, to delete.
                        if(b.getBookmarkType() !=  1){
                            externalBookmarkList.add(b);
                        }
                    }
                    // The delete call is skipped when no bookmark qualified.
                    if(externalBookmarkList.size() > 0) {
                        ScrapBookModuleManager.deleteBookmarkData(scrapbookInfo.getDestDirectory(),scrapbookInfo.getDestContentId(),externalBookmarkList.size(),externalBookmarkList);
                    }
                    break;
                }
            }
        }catch (java.lang.Exception e) {
            logger.error("editScrapbook exception err");
        } finally {
            if (initialized) {
                //このメソッドで初期化した場合のみ解放する
                ScrapBookModuleManager.final_ScrapModuleEngine();
            }
            // Runs on every path, including the early return after a failed init.
            SystemUtil.deleteRecursive(new File(tmpScrapbookPath));
        }
    }
}
