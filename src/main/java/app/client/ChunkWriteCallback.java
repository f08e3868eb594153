package app.client;

import android.os.Bundle;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

/**
 * @description: Chunk写回调
 **/
public class ChunkWriteCallback extends AsyncBleCallback {

    public final SendRequestHandler.ChunkSendCallback owner;

    public ChunkWriteCallback(SendRequestHandler.ChunkSendCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onUpdate(Bundle data) {
        // A pending message 2 means the send is still live. After a timeout or failure has cleared
        // the messages, late events are dropped.
        if (!this.owner.sender.hasMessages(2)) {
            return;
        }
        if (this.owner.sender.callback != null) {
            this.owner.sender.callback.sendUpdateMessage(data);
        }
    }

    @Override
    public void onSuccess(Object data) {
        if (!this.owner.sender.hasMessages(2)) {
            return;
        }
        if (this.owner.sender.sendMode > 0) {
            // Progress counts values written against sendMode. With sendMode 100 and batches of 20
            // it reports 0.2, 0.4 and so on up to 1.0.
            this.owner.sender.retryCount += this.owner.message.getReq().getVal().size();

            // 写进度
            float writeProgress = ((float) this.owner.sender.retryCount / (float) this.owner.sender.sendMode);
            if (this.owner.sender.callback != null) {
                this.owner.sender.callback.sendProgressMessage(writeProgress);
            }
        } else {
            // When sendMode is 0 or less, no ratio is computed and each batch reports 1.0.
            if (this.owner.sender.callback != null) {
                this.owner.sender.callback.sendProgressMessage(1.0F);
            }
        }

        // 发送下一批
        ++this.owner.sender.messageIndex;
        if (this.owner.sender.messageIndex < this.owner.sender.messages.size()) {
            // 发送下一批
            this.owner.sender.sendEmptyMessage(1);
        } else {
            // 发送完成
            if (this.owner.sender.callback != null) {
                this.owner.sender.callback.sendWriteSuccessMessage();
            }
        }
    }

    @Override
    public void onFailure(BleError data) {
        if (!this.owner.sender.hasMessages(2)) {
            return;
        }
        // 失败
        this.owner.sender.removeCallbacksAndMessages(null);

        if (this.owner.sender.callback != null) {
            this.owner.sender.callback.sendFailureMessage(data);
        }
    }
}
