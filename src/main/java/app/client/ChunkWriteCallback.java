/*
 * Handles the write result of one chunk in a batched send driven by a PbRequestHandler. It acts
 * only while the sender still has a pending what-2 message; once that message is gone, late
 * results are ignored. On success it adds the chunk's value count to the sender's running total,
 * reports progress, and then either posts message 1 for the next chunk or reports write success
 * after the last chunk.
 */
package app.client;

import android.os.Bundle;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;

/**
 * @description: Chunk写回调
 **/
public class ChunkWriteCallback extends AsyncBleCallback {

    public final PbRequestHandler sender;
    public final PBRbp.RbpMsg message;

    public ChunkWriteCallback(PbRequestHandler sender, PBRbp.RbpMsg message) {
        this.sender = sender;
        this.message = message;
    }

    @Override
    public void onUpdate(Bundle data) {
        if (!this.sender.hasMessages(2)) {
            return;
        }
        if (this.sender.callback != null) {
            this.sender.callback.sendUpdateMessage(data);
        }
    }

    @Override
    public void onSuccess(Object data) {
        if (!this.sender.hasMessages(2)) {
            return;
        }
        if (this.sender.sendMode > 0) {
            // retryCount serves as the running count of values sent and sendMode as the total; for
            // example, 40 of 100 gives a progress of 0.4.
            this.sender.retryCount += this.message.getReq().getVal().size();

            // 写进度
            float writeProgress = ((float) this.sender.retryCount / (float) this.sender.sendMode);
            if (this.sender.callback != null) {
                this.sender.callback.sendProgressMessage(writeProgress);
            }
        } else {
            // When there is no positive total, every chunk reports a progress of 1.0.
            if (this.sender.callback != null) {
                this.sender.callback.sendProgressMessage(1.0F);
            }
        }

        // 发送下一批
        ++this.sender.messageIndex;
        if (this.sender.messageIndex < this.sender.messages.size()) {
            // 发送下一批
            this.sender.sendEmptyMessage(1);
        } else {
            // 发送完成
            if (this.sender.callback != null) {
                this.sender.callback.sendWriteSuccessMessage();
            }
        }
    }

    @Override
    public void onFailure(BleError data) {
        if (!this.sender.hasMessages(2)) {
            return;
        }
        // 失败
        this.sender.removeCallbacksAndMessages(null);

        if (this.sender.callback != null) {
            this.sender.callback.sendFailureMessage(data);
        }
    }
}
