// Stand-in for the platform's operation log entry with multi-language texts.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {

    public void setOpName(String opNumber, MultiLangEnumBridge opName) {
        this.opNumber = opNumber;
        this.opName = opName.loadKDString();
    }

    public void setOpDesc(MultiLangEnumBridge opDesc, String[] args) {
        this.opDescription = String.format(opDesc.loadKDString(), (Object[]) args);
    }

}
