/*
 * Exports schedule deployment entities as a downloadable zip and reads such a zip back for import.
 * On export, each entity is serialized to dcxml in a temp file inside a per-trace directory. The
 * directory is zipped, renaming entries to schedule_<number>.schdata through a
 * temp-name-to-real-name map. The zip is stored in the temp file cache, and three operation logs
 * are written. On import, the zip is streamed from its cache URL, each .schdata entry up to 5 MB
 * is deserialized, and unreadable names are collected. The cached file is removed afterwards.
 */
package kd.bos.schedule.formplugin;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.schedule.dataentity.DeployScheduleEntity;
import kd.bos.schedule.dataentity.dao.ScheduleModelBinder;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * 调度表单导出工具类
 */
class ScheduleExportUtil {

    /**
     * 获取下载url
     */
    public static String getDeployFileDownloadUrl(List<DeployScheduleEntity> datas) throws IOException {
        // The pattern yields fourteen digits down to the second, so two exports in the same second
        // get the same zip name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = "schexport_" + sdf.format(new Date());
        DcBinder binder = new ScheduleModelBinder();
        // dcxml序列化器
        DcxmlSerializer dcxmlSerializer = new DcxmlSerializer(binder);
        dcxmlSerializer.setNewlines(true);
        dcxmlSerializer.setIndent(true);
        dcxmlSerializer.setNeedDBIgnore(true);
        File dir = createTempFileDir();
        // The map is keyed by the actual temp file name, because createTempFile inserts random
        // characters between prefix and suffix.
        Map<String, String> allDataNameMap = new HashMap<>(datas.size());
        for (DeployScheduleEntity data : datas) {

            //创建文件名
            File file = File.createTempFile(String.format("schedule_%s", data.getScheduleMainEntity().getNumber()), ".schdata", dir);
            // 序列化后的数据写入到这个文件
            write2File(file, dcxmlSerializer.serializeToString(data, null));
            String trueFileName = String.format("schedule_%s.schdata", data.getScheduleMainEntity().getNumber());
            allDataNameMap.put(file.getName(), trueFileName);
        }

        // 压缩这个目录
        String downLoadUrl = zipFile(dir, fileName, allDataNameMap);
        // 为调度计划、作业、任务定义表单记录导出操作日志
        buildLogInfo("sch_schedule", "sch_export");
        buildLogInfo("sch_job", "job_export");
        buildLogInfo("sch_taskdefine", "task_export");

        return downLoadUrl;
    }

    private static void buildLogInfo(String formId, String opNumber) {
        ILogService logService = ServiceFactory.getService(ILogService.class);
        AppLogInfo logInfo = doBuildLogInfo(formId, opNumber);
        logService.addLog(logInfo);
    }

    private static AppLogInfo doBuildLogInfo(String formId, String opNumber) {
        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
        // Every log entry is attributed to the app whose number is "sys", regardless of which form
        // is logged.
        logInfo.setBizAppID(BizAppServiceHelp.getAppIdByAppNumber("sys"));
        logInfo.setBizObjID(formId);
        logInfo.setOrgID(RequestContext.get().getOrgId());
        logInfo.setOpTime(new Date());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("调度数据导出", "ScheduleExportUtil_2", "bos-schedule-formplugin");
        // opNumber differs per form, while the display name and description are the same shared
        // multilingual strings.
        logInfo.setOpName(opNumber, opNameBridge);
        MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("调度数据导出成功。", "ScheduleExportUtil_1", "bos-schedule-formplugin");
        logInfo.setOpDesc(opDescBridge, new String[0]);
        return logInfo;

    }

    /**
     * 创建以traceId哈希值命名的临时文件夹，已存在时清空其中的文件
     */
    private static File createTempFileDir() {
        // A trailing separator is ensured so the hash can be appended directly as a child
        // directory name.
        String tmpDir = System.getProperty("java.io.tmpdir");
        if (!tmpDir.endsWith(File.separator)) {
            tmpDir += File.separator;
        }
        // The directory name is the 64-character SHA-256 hex of the trace id, so repeated exports
        // within one trace reuse the same directory.
        String tempExpDir = tmpDir + Hashing.sha256().hashString(RequestContext.get().getTraceId(), Charsets.UTF_8).toString();

        File dir = new File(tempExpDir);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                throw new RuntimeException("create temp dir error,path is " + dir.getAbsolutePath());
            }
        } else {
            // An existing directory is emptied so leftover files from an earlier export with the
            // same trace are not zipped again; only its direct children are deleted.
            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++) {
                if (!files[i].delete()) {
                    throw new RuntimeException("delete file fail,create temp dir error,path is " + dir.getAbsolutePath());
                }
            }
        }
        return dir;
    }

    /**
     * 写入字符串到文件
     */
    private static void write2File(File file, String str) throws IOException {
        // Content is written as UTF-8, which matches the UTF-8 decoding in getImportData.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file.getCanonicalFile());
             OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, "UTF-8");) {
            writer.write(str);
        }

    }

    /**
     * 压缩文件夹并保存到临时文件缓存，返回下载url
     */
    private static String zipFile(File srcDir, String fileName, Map<String, String> allDataNameMap) throws IOException {
        // The fallback name only applies when the caller passes a blank name;
        // getDeployFileDownloadUrl always passes a timestamped one.
        String zipFileName = String.format("%s.zip", StringUtils.isNotBlank(fileName) ? fileName : "schexport_" + System.currentTimeMillis());
        // The zip is created in the temp root, not in srcDir, so the archive never includes
        // itself.
        final File zipFile = new File(System.getProperty("java.io.tmpdir") + File.separator + zipFileName);
        // 将allDataNameMap传递下去，压缩包内使用真实文件名
        doZip(srcDir, zipFile, allDataNameMap);
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(zipFile))) {
            // The cached copy expires after 3600 * 2 = 7200 seconds, that is two hours.
            return tempFileCache.saveAsUrl(zipFileName, in, 3600 * 2);
        }
    }

    /**
     * 具体压缩逻辑
     */
    private static void doZip(File dir, File dest, Map<String, String> allDataNameMap) {
        try (FileOutputStream fos = new FileOutputStream(dest);
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            // An empty base directory places every entry at the root of the archive.
            String baseDir = "";
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    compressFile(f, zos, baseDir, allDataNameMap);
                }
            }
        } catch (Exception ex) {
            // Any failure, including the KDException thrown by compressFile, is rewrapped with
            // only its message.
            throw new KDException(BosErrorCode.bOS, ex.getMessage());
        }
    }

    /**
     * ZIP压缩
     */
    private static void compressFile(File file, ZipOutputStream zos, String baseDir, Map<String, String> allDataNameMap) {
        if (!file.exists()) {
            return;
        }
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            // Files missing from the map keep their on-disk name inside the archive.
            String trueFileName = allDataNameMap.getOrDefault(file.getName(), file.getName());
            ZipEntry entry = new ZipEntry(baseDir + trueFileName);

            // putNextEntry throws a ZipException with "duplicate entry" when two schedules share a
            // number, since both map to schedule_<number>.schdata.
            zos.putNextEntry(entry);
            int count;
            byte[] buf = new byte[1024];
            while ((count = bis.read(buf)) != -1) {
                zos.write(buf, 0, count);
            }
        } catch (ZipException zipException) {
            String message = zipException.getMessage();
            String errorMsg = "";
            // Only the duplicate-entry case gets a readable message naming the schedule; other zip
            // errors are rethrown with an empty message.
            if (StringUtils.isNotBlank(message) && message.contains("duplicate entry")) {
                String fileName = allDataNameMap.getOrDefault(file.getName(), file.getName());
                String scheduleNumber = getScheduleNumber(fileName);
                errorMsg = String.format(ResManager.loadKDString("存在相同编码的调度计划：%s", "ScheduleExportUtil_3", "bos-schedule-formplugin"), scheduleNumber);
            }
            throw new KDException(BosErrorCode.bOS, errorMsg);
        } catch (Exception ex) {
            throw new KDException(BosErrorCode.bOS, ex.getMessage());
        } finally {
            // Errors while closing the input are ignored; the zip entry itself is closed by the
            // next putNextEntry or by closing zos.
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ex) {

            }
        }
    }

    /**
     * The reluctant group extracts the number, for example "schedule_A01.schdata" gives "A01". A
     * name that does not match is returned unchanged.
     */
    private static String getScheduleNumber(String fileName) {
        // 使用正则表达式进行匹配
        String regex = "schedule_(.*?)\\.schdata";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.find()) {
            // 提取捕获组中的内容（编码）
            return matcher.group(1);
        }
        return fileName;
    }

    /**
     * 读取url对应的临时文件中的导入数据，读取完成后删除该临时文件。
     * 返回的map中，key为 deployDatas 的是解析成功的数据，
     * key为 errFiles 的是不能被解析的文件名
     */
    public static Map<String, Object> getImportData(String url) throws IOException {
        Map<String, Object> result = new HashMap<>();
        List<String> errFileNames = new ArrayList<>(10);
        DcBinder binder = new ScheduleModelBinder();
        DcxmlSerializer dcxmlSerializer = new DcxmlSerializer(binder);
        dcxmlSerializer.setNeedDBIgnore(true);
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        List<DeployScheduleEntity> deployScheduleEntities = new ArrayList<>(10);
        try (InputStream inStream = cache.getInputStream(url);
             ZipInputStream zipIn = new ZipInputStream(inStream)) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                // Directory entries are skipped silently and are not reported as error files.
                if (zipEntry.isDirectory()) {
                    continue;
                }
                // 缓冲区
                int readByte = 0;
                int len = 0;
                // A 5 MB buffer of 5,242,880 bytes is allocated anew for every entry.
                byte[] buf = new byte[1024 * 1024 * 5];
                String fileName = zipEntry.getName();
                // 兼容window和linux的\\和／问题
                fileName = fileName.replace(File.separator, "/");
                // The check has no leading dot, so any name ending in "schdata" qualifies; every
                // other entry is reported in errFiles.
                boolean isSchedule = StringUtils.endsWith(fileName, "schdata");
                if (isSchedule) {
                    // 后缀名正确
                    boolean oversized = false;
                    // An entry of exactly 5,242,880 bytes fits. A 5,242,881st byte finds len equal
                    // to buf.length and marks the entry oversized.
                    while ((readByte = zipIn.read()) != -1) {
                        if (len >= buf.length) {
                            oversized = true;
                            break;
                        }
                        buf[len] = (byte) readByte;
                        len++;
                    }
                    if (oversized) {
                        errFileNames.add(fileName);
                        // getNextEntry skips the unread remainder of the oversized entry, so the
                        // loop resumes at the next entry.
                        continue;
                    }

                    String content = new String(buf, 0, len, StandardCharsets.UTF_8);
                    try {
                        // Deserialization failures and failed casts are both caught and recorded
                        // by file name instead of aborting the import.
                        DeployScheduleEntity schedule = (DeployScheduleEntity) dcxmlSerializer.deserializeFromString(content, null);
                        deployScheduleEntities.add(schedule);
                    } catch (Exception e) {
                        // 读取不到的数据
                        errFileNames.add(fileName);
                    }
                } else {
                    errFileNames.add(fileName);
                }
            }
        }
        // The cache entry is removed only when the whole archive was read; an IOException
        // propagates first and leaves it in place.
        cache.remove(url);
        // Callers read the two lists under the keys deployDatas and errFiles; either may be empty.
        result.put("deployDatas", deployScheduleEntities);
        result.put("errFiles", errFileNames);
        return result;
    }

}
