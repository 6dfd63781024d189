package com.callalin.nexonanalyticssdk;

import java.util.Map;

/** One log as a caller hands it over: its type and its body (null for none). */
public interface INxLog {
    String getTypeName();

    Map getNxLogBody();
}
