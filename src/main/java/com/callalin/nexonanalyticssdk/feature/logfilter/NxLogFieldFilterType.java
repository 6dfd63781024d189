package com.callalin.nexonanalyticssdk.feature.logfilter;

/** What a preset filter does to a common field: leave it out, send its SHA-256, or mask it. */
public enum NxLogFieldFilterType {
    NxLogFieldFilterTypeExclude,
    NxLogFieldFilterTypeHashing,
    NxLogFieldFilterTypeMasking
}
