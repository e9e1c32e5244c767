/*
 * Opens a book detail screen chosen by the "source" number in the page's JSON. Sources 0 and 2 go
 * through WeiXinLoadingActivity, with the name, id and language flag in a bundle. Sources 1, 6, 7,
 * 8 and 10 open OpdsBookDetailActivity with only the id. Any other source opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.bookstore.ui.OpdsBookDetailActivity;
import com.fanzhou.util.StringUtils;
import com.fanzhou.scholarship.ui.BookDetailActivity;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_BOOK_DETAIL")
public class OpenBookDetailProtocol extends BaseJsProtocol {

    public OpenBookDetailProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        openBookDetail(data);

    }

    private void openBookDetail(String momentStr) {
        try {
            JSONObject json = new JSONObject(momentStr);
            String bookName = json.optString("d", "");
            // Example: {"dxNumber":"","bookuid":"b1","source":7} falls back to "b1" and opens the
            // OPDS detail screen with that id.
            String bookId = json.optString("dxNumber", "");
            // dxNumber 为空时改用 bookuid
            if (StringUtils.isEmpty(bookId)) {
                bookId = json.optString("bookuid", "");
            }
            String languageType = json.optString("languageType", "");
            // optInt returns 0 when "source" is missing, so such a payload takes the first branch.
            int source = json.optInt("source");
            if (source == 0 || source == 2) {
                Bundle bundle = new Bundle();
                bundle.putCharSequence(BookDetailActivity.KEY_BOOK_NAME,
                        bookName);
                bundle.putCharSequence(BookDetailActivity.KEY_BOOK_ID, bookId);
                // True only when languageType is exactly "0"; a missing value gives an empty
                // string and therefore false.
                bundle.putBoolean(BookDetailActivity.KEY_LANGUAGE_TYPE,
                        languageType
                                .equals("0"));
                bundle.putInt("_key_WeiXinLoading_type",
                        1);
                Intent it = new Intent();
                it.putExtras(bundle);
                it.setClass(getActivity(),
                        WeiXinLoadingActivity.class);
                getActivity().startActivity(it);
            } else if (source == 1 || source == 6 || source == 7 || source == 8 || source == 10) {

                Intent i_book = new Intent(getActivity(),
                        OpdsBookDetailActivity.class);
                i_book.putExtra(OpdsBookDetailActivity.EXTRA_BOOK_ID,
                        bookId);
                getActivity().startActivity(i_book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
