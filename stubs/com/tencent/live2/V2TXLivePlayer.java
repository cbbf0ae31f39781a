// Stand-in for the streaming SDK's player type, which no registry serves.
package com.tencent.live2;

public abstract class V2TXLivePlayer {
}
