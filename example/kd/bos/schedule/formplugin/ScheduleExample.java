/*
 * Runs one of three schedule operations chosen by the first command-line argument. "export" wraps
 * each later argument as a schedule number and prints what
 * ScheduleExportUtil.getDeployFileDownloadUrl returns for that list. "import" stores the file
 * named by the second argument in the temp file cache and hands the resulting url to
 * ScheduleExportUtil.getImportData. It then prints each imported schedule number and the errFiles
 * entry. "disabled-apps" prints ScheduleNextMonitorAspect.getDisabledAppNum, and any other or
 * missing argument prints the usage line.
 */
package kd.bos.schedule.formplugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.schedule.aspect.ScheduleNextMonitorAspect;
import kd.bos.schedule.dataentity.DeployScheduleEntity;
import kd.bos.schedule.dataentity.ScheduleEntity;
import kd.bos.schedule.server.next.IScheduleMonitorAspect;

/**
 * 启动入口：代替宿主调用导出、导入和禁用应用查询
 */
public class ScheduleExample {

    public static void main(String[] args) throws IOException {
        // With no arguments the switch gets the empty string and falls to the usage line.
        switch (args.length > 0 ? args[0] : "") {
            case "export":
                List<DeployScheduleEntity> datas = new ArrayList<>();
                // With "export" alone, copyOfRange gives an empty array, so an empty list is
                // exported.
                for (String number : Arrays.copyOfRange(args, 1, args.length)) {
                    ScheduleEntity schedule = new ScheduleEntity();
                    schedule.setNumber(number);
                    DeployScheduleEntity data = new DeployScheduleEntity();
                    data.setScheduleMainEntity(schedule);
                    datas.add(data);
                }
                System.out.println(ScheduleExportUtil.getDeployFileDownloadUrl(datas));
                break;
            case "import":
                String url;
                // "import" without a file argument fails here with ArrayIndexOutOfBoundsException,
                // since args[1] is read unchecked.
                try (InputStream in = new FileInputStream(args[1])) {
                    url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(new File(args[1]).getName(), in, 7200);
                }
                Map<String, Object> result = ScheduleExportUtil.getImportData(url);
                // Expects the result map to hold a List of DeployScheduleEntity under
                // "deployDatas"; a missing key gives a NullPointerException.
                for (Object data : (List<?>) result.get("deployDatas")) {
                    System.out.println("imported " + ((DeployScheduleEntity) data).getScheduleMainEntity().getNumber());
                }
                System.out.println("errFiles " + result.get("errFiles"));
                break;
            case "disabled-apps":
                IScheduleMonitorAspect aspect = new ScheduleNextMonitorAspect();
                System.out.println(aspect.getDisabledAppNum());
                break;
            default:
                System.out.println("usage: export NUMBER... | import ZIPFILE | disabled-apps");
        }
    }

}
