/*
 * Handles map package upload and download for areas, and lists the jar files in the working
 * directory. An upload is first checked against an existing map with the same name in the resolved
 * area, then stored in a fresh random directory. If it is a zip, it is parsed into a TopologyMap
 * and saved; when the zip replaces an existing map, the in-memory graph, the traffic map and the
 * routing graph are refreshed as well. Downloads find the map row by name and area id and stream
 * the stored file through FileStorageService.
 */
package com.raltafen.rcs.web.plugin.map.controller;

import com.raltafen.common.utils.md5.MD5Util;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.brain.AmrDispatchManager;
import com.raltafen.rcs.core.fleet.mapper.AmrMapper;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.mapper.AreaMapper;
import com.raltafen.rcs.core.graph.mapper.TopologyMapMapper;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.router.BuildGraph;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.web.common.Result;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationEnum;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationLogPoint;
import com.raltafen.rcs.web.plugin.map.model.MapSaveResult;
import com.raltafen.rcs.web.plugin.map.model.UploadFileResponse;
import com.raltafen.rcs.web.plugin.map.service.FileStorageService;
import com.raltafen.rcs.web.plugin.user.cache.SyncType;
import com.raltafen.rcs.web.plugin.user.cache.SyncUserConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@RestController
@RequestMapping("/map")
@CrossOrigin
public class FileController {
	
    @Resource
    private FileStorageService fileStorageService;
    
    @Resource 
    private TopologyMapMapper topologyMapMapper;
    
    @Resource
    private AreaMapper areaMapper;
    
    @Resource
    private AmrMapper amrMapper;
    
    /**
     * Graph, BuildGraph and ITrafficStrategy are used only after an existing map is replaced, to
     * refresh the in-memory routing and traffic data.
     */
    @Resource 
    private Graph graph;
    @Resource
    private BuildGraph buildGraph;
    
    @Resource
    private ITrafficStrategy iTrafficStrategy;
    /**
     * The dispatch manager is called only when an upload creates a new area, to bind an executor
     * to it.
     */
    @Resource
    private AmrDispatchManager amrDispatchManager;
    private static final Logger log = LoggerFactory.getLogger(FileController.class);
    /**
     * 上传文件接口，上传文件到后台服务器
     * @param file
     * @param areaName  区域名字
     * @param areaID    区域ID
     * @return
     */
    @PostMapping("/uploadFile")
    @SyncUserConfig(type = SyncType.AREA)
    @OperationLogPoint(path = OperationEnum.MAP_UPLOAD)
    public BaseResponse uploadFile(@RequestParam("file") MultipartFile file,
                                   @RequestParam(value="areaName", required=false) String areaName,
                                   @RequestParam(value="areaId", required=false) Long areaID) {
        // The area name takes priority over the id. If neither is given, the check below rejects
        // the request, and a lookup that finds nothing leaves area null.
        Area area =new Area();
        if(areaName!=null){
            area= Area.get(areaName);
        }else if(areaID!=null){
            area= Area.get(areaID);
        }
        String originalFilename = file.getOriginalFilename();
        // 存放路径
        String preDir;
        boolean mapExist=false;
        TopologyMapPo existMapPo=null;
        if (areaID == null && areaName == null) {
            return BaseResponse.buildFailedResponse("区域不能为空");
        }
        FilterExample filterExample=new FilterExample();
        if(null!= area){
            // The map name is the uploaded file name with ".zip" removed, so "floor1.zip" matches
            // the existing map row named "floor1" in this area.
            String fileName = originalFilename.replace(".zip", "");
            filterExample.createCriteria().andFieldEqualTo("name",fileName).andFieldEqualTo("area_id", area.getAreaPo().getId());
            List<TopologyMapPo> topologyMapPos=topologyMapMapper.selectByExample(filterExample);

            if(topologyMapPos.size() != 0){  //覆盖之前的图
                mapExist=true;
                // When several rows match, only the first one is treated as the map to overwrite.
                existMapPo=topologyMapPos.get(0);
            }
        }
        // Every upload gets its own random directory, for example static/maps/<uuid>/floor1.zip, so
        // the file of a map being replaced stays intact until the new one has been parsed and saved.
        // With no area matched, an area is created below only if the file is a zip.
        String storeDir = fileStorageService.getFileStorageConfiguration().getStaticMapDir()  + UUID.randomUUID().toString() + File.separator;
        preDir = storeDir + originalFilename;
        // Both paths are normalized before they are compared, so a name such as "../x.zip" or
        // "a/b.zip" gives a parent other than the upload directory and is rejected.
        if (!isDirectChild(storeDir, preDir)) {
            return BaseResponse.buildFailedResponse("文件名不合法");
        }
        // 保存文件
        MapSaveResult saveResult = fileStorageService.storeFile(file, preDir);
        if(!saveResult.isStoreSuccess()){
            return BaseResponse.buildFailedResponse(saveResult.getStoreMessage());
        }
        String fileName=saveResult.getFileName();
        // Files that are not zips are only stored and their download link returned. No map row is
        // written for them.
        if (fileName.endsWith(".zip")) { //zip地图包保存时，需要进行数据的解析，入库
            TopologyMap topologyMap;
            if(mapExist){
                Long mapId=existMapPo.getId();
                // Parsing an existing map with its stored id lets saveOrUpdate update that row
                // instead of inserting a new one.
                topologyMap= TopologyMap.parseFrom(new File(saveResult.getFileName()), mapId);
            }else{//不存在该地图
                // Parsing with the id -1 validates the package before anything is written, so a
                // bad file fails before a new area is created.
                topologyMap= TopologyMap.parseFrom(new File(saveResult.getFileName()), -1L);//先进行地图校验，得到地图,此时未入库,需校验该地图文件
                Long areaId=areaID;
                if(null!=area){
                    areaId=area.getAreaPo().getId();
                }else{  //区域不存在时新建区域
                    AreaPo areaPo=new AreaPo();
                    areaPo.setAddress("example-site");
                    areaPo.setName(areaName);
                    areaMapper.insert(areaPo);
                    areaId=areaPo.getId();
                    amrDispatchManager.bindExecutorForArea(areaId);
                }
                topologyMap.getMapPo().setAreaId(areaId);
            }
            TopologyMapPo mapPo = topologyMap.getMapPo();
            if(mapExist){
                mapPo.setId(existMapPo.getId());
            }
            mapPo.setName(file.getOriginalFilename().replace(".zip", ""));
            // The turning angle is always reset to 15 on every upload.
            mapPo.setDetermineTurningAngle(15d);
            mapPo.setMapFileUrl(fileName);  //存储到数据库
            mapPo.setUpdateTime(new Date());
            // The size is stored in megabytes, for example 2,097,152 bytes gives 2.0.
            mapPo.setFileSize(file.getSize() / (1024.0 * 1024.0));
            mapPo.setEnable(1);
            // The background image is expected next to the zip under the same base name, for
            // example ".../floor1.zip" gives ".../floor1.png".
            String pngUrl = fileName.substring(0, fileName.lastIndexOf(".")) + ".png";
            mapPo.setBackgroundImgUrl(pngUrl);
            try {
                mapPo.setMd5(MD5Util.getMD5String(file.getBytes()));
            } catch (Exception e) {
                // If hashing fails, the exception is printed, the MD5 stays unset and the save
                // still goes ahead.
                e.printStackTrace();
            }
            topologyMap.saveOrUpdate();
            // A newly created map does not trigger these refreshes. Only a replaced map does, and
            // the traffic map is refreshed before the routing graph is rebuilt.
            if(mapExist){   //更新地图后，刷新图
                graph.updateTopologyMap(topologyMap);
                iTrafficStrategy.updateTrafficMap(topologyMap.getMapPo().getId());
                buildGraph.updateGraph();
            }
        }
        // The link is built from the current request's context path plus "/downloadFile/" and the
        // stored file name.
        String fileDownloadUri = ServletUriComponentsBuilder.fromCurrentContextPath()
                .path("/downloadFile/")
                .path(saveResult.getFileName())
                .toUriString();
        return BaseResponse.buildSuccessfulResponse(new UploadFileResponse(saveResult.getFileName(), fileDownloadUri,
                file.getContentType(), file.getSize(),saveResult.getStoreMessage(),true));
    }

    /**
     * Returns true only when the normalized absolute path lies directly inside dir and not in a
     * subdirectory of it. A string that cannot form a path counts as not a child.
     */
    private boolean isDirectChild(String dir, String path) {
        try {
            Path base = Paths.get(dir).toAbsolutePath().normalize();
            Path target = Paths.get(path).toAbsolutePath().normalize();
            return base.equals(target.getParent());
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * 文件下载接口
     * @param fileName
     * @param areaName
     * @param request
     * @return
     */
    @GetMapping("/downloadFile/{fileName:.+}")
    public ResponseEntity<org.springframework.core.io.Resource> downloadFile(@PathVariable String fileName,
                                                                             @RequestParam(value="areaName", required=false) String areaName,
                                                                             @RequestParam(value="areaId", required=false) Long areaId,
                                                                             HttpServletRequest request) {
        // The name is looked up before the id. When the lookup finds no area, the response is 204
        // No Content and no file is read.
        Area area=new Area();
        if(areaName!=null){
            area= Area.get(areaName);
        }else if(areaId!=null){
            area= Area.get(areaId);
        }
        if(null==area){
            return ResponseEntity.noContent().build();
        }
        return loadFile(fileName,area,request);
    }

    /**
     * amr 加载其所申请区域的地图文件
     * @param amrId
     * @param mapName
     * @param request
     * @return
     */
    @GetMapping("/loadMapFileByAmr")
    public ResponseEntity<org.springframework.core.io.Resource> loadMapFileByAmr(
            @RequestParam(value="amrId") String amrId,
            @RequestParam(value="mapName") String mapName,
            HttpServletRequest request) {
        // amrId is parsed as a long, so a non-numeric value throws NumberFormatException before
        // any lookup.
        AmrPo amrPo = amrMapper.selectByPrimaryKey(Long.parseLong(amrId));
        if(null==amrPo){
            return ResponseEntity.noContent().build();
        }
        Area area= Area.get(amrPo.getAreaId());
        // The robot's area must exist and have a name, or the response is 204 No Content.
        if(null==area || null==area.getAreaPo().getName()){
            return ResponseEntity.noContent().build();
        }
        return loadFile(mapName,area,request);
    }

    private ResponseEntity<org.springframework.core.io.Resource> loadFile(String fileName, Area area, HttpServletRequest request){
        FilterExample filterExample =new FilterExample();
        // The map row is matched by its name and area id, and the first match is used.
        filterExample.createCriteria().andFieldEqualTo("name",fileName).andFieldEqualTo("area_id",area.getAreaPo().getId());
        List<TopologyMapPo> topologyMapPos=topologyMapMapper.selectByExample(filterExample);
        if(CollectionUtils.isEmpty(topologyMapPos)){
            return ResponseEntity.noContent().build();
        }
        // Load file as Resource
        org.springframework.core.io.Resource resource = fileStorageService.loadFileAsResource(topologyMapPos.get(0).getMapFileUrl().replace(fileStorageService.getFileStorageConfiguration().getStaticMapDir(), ""));
        // Try to determine file's content type
        String contentType = null;
        try {
            // The MIME type is guessed from the file's absolute path by the servlet container, and
            // an I/O failure only logs and leads to the fallback.
            contentType = request.getServletContext().getMimeType(resource.getFile().getAbsolutePath());
        } catch (IOException ex) {
            log.info("Could not determine file type.");
        }
        // Fallback to the default content type if type could not be determined
        if(contentType == null) {
            contentType = "application/octet-stream";
        }

        // The attachment disposition makes clients save the file under the resource's own file
        // name and not display it inline.
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(contentType))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + resource.getFilename() + "\"")
                .body(resource);
    }

    /**
     * 获取当前软件包列表
     */
    @GetMapping("listJarFile")
    public Result listJarFile() {
        // The queue starts with the working directory only. No subdirectory is ever added to it,
        // so the search covers just that one level.
        LinkedList<String> folderList = new LinkedList<>();  // 文件夹列表
        String currentPath = "./";  // 当前路径

        folderList.add(currentPath); // 将当前路径加入列表中

        List<String> jarFileNames = new ArrayList<>();
        while (folderList.size() > 0) {
            String currentDirectory = folderList.poll();
            File file = new File(currentDirectory);
            File[] files = file.listFiles();

            // If the directory cannot be listed, the whole call returns an error instead of an
            // empty list.
            if (null == files) {
                return Result.error("没找到jar包");
            }
            for (File f : files) {
                String fileName = f.getName();
                if (!f.isDirectory() && fileName.endsWith(".jar")) {
                    jarFileNames.add(fileName);
                }
            }
        }
        return Result.success("jarFiles", jarFileNames);
    }
}
