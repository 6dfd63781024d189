/*
 * Holds one community banner's data as public fields, with enum NXToyCommunityBannerLinkType
 * naming its link kinds. getValue gives each kind's number as a string, while valueOrNullOf
 * matches the enum constant name, so "WEB_LINK" resolves but "0" does not.
 */
package kr.co.callalin.npaccount.board.result.model;

import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

public class NXToyCommunityBanner {

    public long bannerId;
    public String title;
    public String verticalImageUrl;
    public String horizontalImageUrl;
    public String startDate;
    public String endDate;
    public String exposureType;
    public String linkType;
    public String linkValue;

    public enum NXToyCommunityBannerLinkType {
        WEB_LINK(0),
        THREAD(1),
        BOARD(2),
        META(3),
        NONE(4);

        private int value;

        NXToyCommunityBannerLinkType(int value) {
            this.value = value;
        }

        public String getValue() {
            return String.valueOf(value);
        }

        /**
         * Returns null when NXStringUtil.isNull reports the input as null, or when no constant's
         * name equals it exactly, so matching is case-sensitive.
         */
        @Nullable
        public static NXToyCommunityBannerLinkType valueOrNullOf(String type) {
            if (NXStringUtil.isNull(type)) {
                return null;
            }

            for (NXToyCommunityBannerLinkType item: values()) {
                if (type.equals(item.name())) {
                    return item;
                }
            }
            return null;
        }
    }

}
