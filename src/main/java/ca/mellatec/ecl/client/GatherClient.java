/*
 * Sends one ECL message to a gather endpoint on a thread that the constructor starts. When the
 * reply has type "expose" and carries a payload, it passes a parsed GatherExpose to a
 * GatherListener. The listener's done is called after every attempt, including failures.
 */
package ca.mellatec.ecl.client;

import ca.mellatec.ecl.common.msg.EclMessage;
import ca.mellatec.ecl.common.msg.gather.GatherExpose;
import ca.mellatec.ecl.common.msg.gather.GatherExposeImpl;

import net.sfu.edunet.util.MyThread;

import org.jdom.Element;

public class GatherClient extends MyThread {
    EclMessage eclMsg;
    String endpoint;
    GatherListener listener;

    public GatherClient(String epoint, EclMessage msg, GatherListener l) {
        this.endpoint=epoint;
        this.eclMsg = msg;
        this.listener = l;
        this.start();
    }

    @Override
    public void clean() {
    }

    @Override
    public void runThread() {
        try {

            // The receiver service URN of the outgoing message becomes the SOAP operation
            // namespace, and eclMsg is overwritten with the reply.
            eclMsg = ClientService.callService(this.endpoint, eclMsg
                    .getReceiverServiceUrn(), eclMsg);
            if (eclMsg != null
                    && eclMsg.getMessageType().equals(
                            "expose")) {
                Element gatherResult = eclMsg.getPayload();
                if (gatherResult != null) {
                    GatherExpose se = new GatherExposeImpl(gatherResult);
                    // Skipped once the execute flag has been cleared.
                    if (super.execute) {
                        listener.processResult(this.endpoint, 
                            "gather", se);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            listener.done();
        }
    }
}
