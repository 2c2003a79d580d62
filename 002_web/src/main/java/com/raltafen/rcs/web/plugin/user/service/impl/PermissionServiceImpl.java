/*
 * Builds the ordered permission list for a role. All first- and second-level menus are loaded into
 * maps keyed by ID, and all permission rows are loaded. Unless the role is a super admin, those
 * rows are filtered to the ones linked to the role. Each permission is then wrapped with its
 * menus, and PermissionComparator sorts the result so permissions group under their menus by
 * priority.
 */
package com.raltafen.rcs.web.plugin.user.service.impl;

import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.web.plugin.user.mapper.MenuFirstMapper;
import com.raltafen.rcs.web.plugin.user.mapper.MenuSecondMapper;
import com.raltafen.rcs.web.plugin.user.mapper.PermissionMapper;
import com.raltafen.rcs.web.plugin.user.model.Role;
import com.raltafen.rcs.web.plugin.user.model.RolePermission;
import com.raltafen.rcs.web.plugin.user.model.po.MenuFirstPo;
import com.raltafen.rcs.web.plugin.user.model.po.MenuSecondPo;
import com.raltafen.rcs.web.plugin.user.model.po.PermissionPo;
import com.raltafen.rcs.web.plugin.user.model.po.RolePermissionPo;
import com.raltafen.rcs.web.plugin.user.model.vo.PermissionVo;
import com.raltafen.rcs.web.plugin.user.service.PermissionService;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * @Type PermissionServiceImpl
 */
@Component
public class PermissionServiceImpl implements PermissionService {

    @Resource
    private PermissionMapper mapper;

    @Resource
    private MenuFirstMapper menuFirstMapper;

    @Resource
    private MenuSecondMapper menuSecondMapper;

    @Override
    public List<PermissionVo> getRolePermission(Long roleId) {
        List<PermissionVo> list = Lists.newArrayList();

        // Collectors.toMap throws IllegalStateException if two menus share an ID.
        Map<Long, MenuFirstPo> firstPoMap =  menuFirstMapper.selectByExample(new FilterExample())
                .stream().collect(Collectors.toMap(MenuFirstPo::getId, Function.identity()));

        Map<Long, MenuSecondPo> secondPoMap = menuSecondMapper.selectByExample(new FilterExample())
                .stream().collect(Collectors.toMap(MenuSecondPo::getId, Function.identity()));

        List<PermissionPo> poList;

        Role role = Role.findById(roleId);
        // A super-admin role gets every permission, regardless of its role-permission links.
        if (role.isSuperAdmin()) {

            poList = mapper.selectByExample(new FilterExample());

        }else {
             // IDs of the permissions linked to the role. List.contains is linear, so the filter
             // below costs the number of permissions times the number of links.
             List<Long> pIds = RolePermission.findByRoleId(roleId).stream()
                    .map(RolePermissionPo::getpId).collect(Collectors.toList());

            // Filtering happens in memory after all permissions are loaded, so rows keep the
            // mapper's order until the sort.
            poList = mapper.selectByExample(new FilterExample())
                    .stream()
                    .filter(p -> pIds.contains(p.getId()))
                    .collect(Collectors.toList());
        }

        poList.forEach(permissionPo -> {
            PermissionVo permissionVo = new PermissionVo();

            permissionVo.setPermissionPo(permissionPo);

            // A menu ID with no matching menu leaves the field null, the same as a permission with
            // no menu ID.
            if (permissionPo.getFirstMenuId() != null) {
                permissionVo.setMenuFirstPo(firstPoMap.get(permissionPo.getFirstMenuId()));
            }
            if (permissionPo.getSecondMenuId() != null) {
                permissionVo.setMenuSecondPo(secondPoMap.get(permissionPo.getSecondMenuId()));
            }

            list.add(permissionVo);
        });

        // Sorting requires every permission to carry a first-level menu, because compare reads its
        // ID without a null check.
        list.sort(new PermissionComparator());

        return list;
    }




    /**
     * 权限排序
     */
    class PermissionComparator implements Comparator<PermissionVo> {

        /**
         * Permissions sort first by first-level menu priority. Within one first-level menu, those
         * without a second-level menu come first, and different second-level menus sort by their
         * priority. Within the same menu, type 0 comes before other types. Example: first-level
         * priorities 1 and 3 give 1 - 3 = -2, so the priority-1 menu's permissions come first.
         */
        @Override
        public int compare(PermissionVo o1, PermissionVo o2) {
            if (o1.getMenuFirstPo().getId().equals(o2.getMenuFirstPo().getId())) {

                if (o1.getMenuSecondPo() == null && o2.getMenuSecondPo() == null) {
                    return Integer.compare(typeRank(o1), typeRank(o2));
                }else if (o1.getMenuSecondPo() != null && o2.getMenuSecondPo() != null) {
                    if (o1.getMenuSecondPo().getId().equals(o2.getMenuSecondPo().getId())) {
                        return Integer.compare(typeRank(o1), typeRank(o2));
                    }else {
                        return o1.getMenuSecondPo().getPriority() - o2.getMenuSecondPo().getPriority();
                    }
                }else {
                    // Exactly one side has a second-level menu here, and the side without one
                    // sorts first.
                    return o1.getMenuSecondPo() == null ? -1 : 1;
                }
            }

            return o1.getMenuFirstPo().getPriority() - o2.getMenuFirstPo().getPriority();
        }

        private int typeRank(PermissionVo vo) {
            // Type 0 ranks 0 and every other type ranks 1. List.sort is stable, so types 0, 2, 1
            // end as 0, 2, 1, with 2 and 1 keeping their earlier order.
            return vo.getPermissionPo().getPermissionType() == 0 ? 0 : 1;
        }
    }
}
