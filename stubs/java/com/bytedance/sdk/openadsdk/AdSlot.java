/*
 * Stand-in for the Pangle (CSJ) ad SDK's ad request (see TTAdSdk): the position id, the reward a
 * finished video grants, the user and the orientation; the other options have no effect.
 */
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    final String codeId;
    final String rewardName;
    final int rewardAmount;
    final String userId;
    final int orientation;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        userId = builder.userId;
        orientation = builder.orientation;
    }

    public static class Builder {
        private String codeId;
        private String rewardName = "";
        private int rewardAmount;
        private String userId = "";
        private int orientation = TTAdConstant.VERTICAL;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * The flag is dropped in this stub, while Pangle's AdSlot keeps it in the request.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        /**
         * Both sizes are dropped in this stub, while Pangle's AdSlot keeps them for express ads.
         */
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * The extra is dropped in this stub, while Pangle's AdSlot passes it on with the request.
         */
        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
