/*
 * Defines how the current login's permitted area and group IDs are fetched, with a nested checker
 * that tests requested IDs against those lists. CheckIdentity takes both lists at construction,
 * either by calling getAreaIds and getGroupIds once on an IdentityManage or from lists passed in,
 * and then answers membership checks without calling back. A null single ID or a null or empty ID
 * list counts as allowed, so a caller that passes no filter always passes the check.
 */
package com.raltafen.rcs.web.plugin.user.service;

import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * @Type IdentityManage
 */
public interface IdentityManage {

    /**
     * 获取当前登录信息的区域数据
     * @return
     */
    List<Long> getAreaIds();

    /**
     * 获取当前登录信息的分组数据
     * @return
     */
    List<Long> getGroupIds();


    /**
     * 验证内部类
     */
    class CheckIdentity{
        private List<Long> areaIds;
        private List<Long> groupIds;

        /**
         * Both getters run once here, so later changes to the login's areas or groups are not seen
         * until a new checker is built.
         */
        public CheckIdentity(IdentityManage identityManage) {
             this.areaIds = identityManage.getAreaIds();
             this.groupIds = identityManage.getGroupIds();
        }

        public CheckIdentity(List<Long> areaIds, List<Long> groupIds) {
            this.areaIds = areaIds;
            this.groupIds = groupIds;
        }

        /**
         * 检查区域ID
         * @param areaId
         * @return
         */
        public boolean checkAreaId(Long areaId) {
           if (areaId == null) {
               return true;
           }
           // Only the argument is null-checked, so a checker built with a null area list throws
           // here. An empty list rejects every non-null ID.
           return areaIds.contains(areaId);
        }

        /**
         * 检查区域ID
         * @param areaIds
         * @return
         */
        public boolean checkAreaId(List<Long> areaIds) {
            if (CollectionUtils.isEmpty(areaIds)) {
                return true;
            }
            // Every listed ID must be present, e.g. stored [1, 2, 3] accepts [1, 3] but rejects
            // [1, 4].
            return this.areaIds.containsAll(areaIds);
        }


        /**
         * 检查分组ID
         * @param groupId
         * @return
         */
        public boolean checkGroupId(Long groupId) {
            if (groupId == null) {
                return true;
            }
            return groupIds.contains(groupId);
        }

        /**
         * 检查分组ID
         * @param groupIds
         * @return
         */
        public boolean checkGroupId(List<Long> groupIds) {
            if (CollectionUtils.isEmpty(groupIds)) {
                return true;
            }
            return this.groupIds.containsAll(groupIds);
        }

        /**
         * 判断是否有区域数据
         * @return
         */
        public boolean areasIsExist() {
            // Null and empty both count as no area data.
            return !CollectionUtils.isEmpty(areaIds);
        }

        /**
         * 判断是否有分组数据
         * @return
         */
        public boolean groupsIsExist() {
            return !CollectionUtils.isEmpty(groupIds);
        }

        public List<Long> getAreaIds() {
            return areaIds;
        }

        public void setAreaIds(List<Long> areaIds) {
            this.areaIds = areaIds;
        }

        public List<Long> getGroupIds() {
            return groupIds;
        }

        public void setGroupIds(List<Long> groupIds) {
            this.groupIds = groupIds;
        }
    }
}
