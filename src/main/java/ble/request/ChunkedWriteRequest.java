/*
 * Tracks one chunked write: the constructor splits the data by the given MTU via ChunkUtil and
 * builds a SequencePacket header carrying the chunk count and a random ID, alongside the target
 * UUIDs and the completion callback.
 */
package ble.request;

import ble.packet.DataPacket;
import ble.packet.SequencePacket;
import ble.util.ChunkUtil;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

import java.util.List;
import java.util.UUID;

/**
 * 分包写入请求上下文
 * <p>
 * 用于跟踪分包写入的进度
 * </p>
 */
public class ChunkedWriteRequest {
    /**
     * Service UUID
     */
    public UUID serviceUuid;
    /**
     * 要写入的特征 UUID
     */
    public UUID characteristicUuid;
    /**
     * 原始数据
     */
    public byte[] data;
    /**
     * 序列包头,
     * 包含总包数信息.
     * 8字节序列包
     */
    public SequencePacket header;
    /**
     * 分包列表
     */
    public List<DataPacket> packets;
    public boolean completed;
    /**
     * 写入回调
     */
    public AsyncBleCallback<Void, BleError> callback;

    public ChunkedWriteRequest(UUID serviceUuid, UUID characteristicUuid, byte[] data, int mtu, AsyncBleCallback<Void, BleError> callback) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.callback = callback;
        this.data = data;
        //分包.
        int n = ChunkUtil.calculateChunkCount(data.length, mtu);
        this.header = SequencePacket.forSize(n);
        this.packets = ChunkUtil.split(data, n, mtu);
    }

    /**
     * 获取序列包头中的随机ID, 无序列包头时为0
     */
    public int getPacketCount() {
        if (header != null) {
            return header.getId();
        }
        return 0;
    }

}
