package kr.co.callalin.npaccount.eventkeys.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

public class NXPEventKeysPurchaseHistoriesResult extends NXToyResult {
    /** One entry a purchase; only their count is read. */
    public List<Map<String, Object>> histories;
}
