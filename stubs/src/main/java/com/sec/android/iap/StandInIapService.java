// Stand-in for the billing service of Samsung's IAP app (com.sec.android.iap), which tests and
// examples bind in its place through Robolectric. It answers unpaid: init succeeds, the item list
// is the catalogue it was given (positions startNum to endNum, counted from 1), the inbox of
// purchases is empty.
package com.sec.android.iap;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class StandInIapService extends IAPConnector.Stub {
    private final List<String> catalogue;

    public StandInIapService(List<String> catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Bundle init(int mode) {
        return answer(null);
    }

    @Override
    public Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) {
        int from = Math.min(Math.max(startNum - 1, 0), catalogue.size());
        int to = Math.max(from, Math.min(endNum, catalogue.size()));
        return answer(new ArrayList<String>(catalogue.subList(from, to)));
    }

    @Override
    public Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) {
        return answer(new ArrayList<String>());
    }

    private static Bundle answer(ArrayList<String> list) {
        Bundle result = new Bundle();
        result.putInt("STATUS_CODE", 0);
        result.putString("ERROR_STRING", "");
        if (list != null) {
            result.putStringArrayList("RESULT_LIST", list);
        }
        return result;
    }
}
