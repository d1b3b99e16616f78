/*
 * Keeps a fixed set of media players, one per slot, each built from a byte range fetched through
 * SceneLoader and tagged with a MIME type index, a loop count and a volume. A mode field drives a
 * small state machine that advance() moves one step per call: mode 1 tries to start the one slot
 * queued in activeIndex, mode 2 (like pause) stops playback and marks endless loops for resume,
 * mode 4 requeues a marked slot, and modes 5 then 6 release and recreate every player. Slot states
 * are 0 released, 1 ready, 2 started, 3 waiting to resume and 4 still counted as playing right
 * after a stop. allocate must run before add, configure or advance, since it creates every
 * per-slot array.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 音频播放器池管理类，用于管理多个音频播放器的生命周期和状态

public final class AudioPlayerPool {
    // 音频格式的MIME类型数组
    private static final String[] MIME_TYPES;

    // 当前池中播放器的数量
    private int size;

    // 下一个可用槽位的索引
    private int nextIndex;

    // 等待启动的播放器索引（-1 表示没有）
    private int activeIndex;

    // 操作模式标志，表示当前期望执行的操作（如创建、恢复、释放）
    private int mode;

    // 存储所有 Player 实例的数组
    private Player[] players;

    // 每个播放器的状态数组
    private int[] states;

    // 每个播放器设置的循环次数（-1 表示无限循环）
    private int[] loopCounts;

    // 存储每个播放器对应的 VolumeControl 实例，用于控制音量
    private VolumeControl[] volumeControls;

    // 当前音量设置
    private int[] volumes;

    // 每个播放器对应的 MIME 类型索引
    private int[] typeIndices;

    // 每个播放器的数据源（通过 SceneLoader 加载）
    private ObjectList[] sources;

    // 静态初始化块：定义支持的 MIME 类型
    static {
        // 定义支持的音频 MIME 类型字符串
        MIME_TYPES = new String[] {
            "audio/amr",          // AMR 音频格式
            "audio/midi",         // MIDI 音频格式
            "audio/mpeg",         // MP3 音频格式
            "audio/x-wav",        // WAV 音频格式
            "Nokia tone format"   // 诺基亚铃声格式
        };
    }

    // 刷新播放器状态
    public final void pause() {
        // Acts only while waiting to start (mode 1); mode 3 has no branch in advance, so the pool
        // stays idle until something sets another mode.
        if (this.mode == 1) {
            this.refreshStates();
            this.mode = 3;
        }
    }

    // 请求重建所有播放器（先释放，再重新创建）
    public final int requestRebuild() {
        // Mode 0 means nothing was added since allocate or releaseAll, so there is nothing to
        // rebuild; otherwise advance releases all players on its next call and recreates them on
        // the call after.
        if (this.mode != 0) {  // 如果当前不是空闲模式
            this.mode = 5;
        }
        return 0;
    }

    // 停止所有音频
    public final void stopAll() {
        // Stops each slot without releasing it; stopPlayer also drops that slot's resume mark and
        // its queued start.
        for (int i = 0; i < this.size; ++i) {
            this.stopPlayer(i);
        }
    }

    // 释放所有播放器资源
    public final int releaseAll() {
        // Frees every player and forgets its data; because mode returns to 0, a later
        // requestRebuild is ignored.
        for (int i = 0; i < this.size; ++i) {
            this.releasePlayer(i);        // 释放播放器资源
            this.typeIndices[i] = -1;     // 重置为无效类型索引
            this.sources[i] = null;       // 清空数据源引用
        }
        this.size = 0;                    // 当前池大小归零
        this.mode = 0;                    // 切换回空闲模式
        this.nextIndex = 0;               // 重置索引计数器
        return 0;
    }

    // 初始化内部资源数组，预分配指定数量的播放控制结构
    public final void allocate(int count) {
        // Sizes every per-slot array to count, which must be at least the keys length later passed
        // to add.
        this.players = new Player[count];               // 播放器实例数组
        this.loopCounts = new int[count];               // 循环次数配置
        this.states = new int[count];                   // 播放状态数组
        this.volumes = new int[count];                  // 音量设置数组
        this.volumeControls = new VolumeControl[count]; // 音量控制实例数组

        this.size = 0;                                  // 初始无有效播放器
        this.activeIndex = -1;                          // 无激活播放器
        this.mode = 0;                                  // 空闲模式
        this.typeIndices = new int[count];              // 类型索引存储
        this.sources = new ObjectList[count];           // 源数据引用数组
    }

    // 添加新的播放器到池中
    public final int add(SceneLoader loader, long[] keys, int[] types) {
        // Each call fills only the slot at nextIndex from the matching entries of keys and types,
        // while size is set to the full key count; for three keys, three calls fill slots 0, 1 and
        // 2.
        this.size = keys.length;                      // 设置当前池大小为输入数组长度
        this.typeIndices[this.nextIndex] = types[this.nextIndex];  // 存储当前播放器类型索引
        // The returned ObjectList supplies the buffer, offset and length that createPlayer wraps
        // in a stream.
        this.sources[this.nextIndex] = loader.fetchByteRange(keys[this.nextIndex]);  // 获取并存储数据源
        this.createPlayer(this.nextIndex);              // 创建播放器实例

        // Adding clears any queued start, so mode 1 does nothing until configure picks a slot.
        this.activeIndex = -1;                          // 激活播放器索引置为无效
        this.mode = 1;                                  // 准备播放

        // 递增下一个槽位索引，供后续添加使用
        ++this.nextIndex;

        return 0;
    }

    // 配置指定索引播放器的音量和循环次数
    public final void configure(int index, int volume, int loops) {
        // 如果新设置为无限循环、播放器正在播放且原循环次数不是无限次，则先停止播放器
        if (loops == -1 && this.isPlaying(index) && this.loopCounts[index] != -1) {
            // stopPlayer clears activeIndex if it pointed here, but it is set again below.
            this.stopPlayer(index);  // 停止播放器
        }

        // 设置循环次数，-1 表示无限循环
        this.loopCounts[index] = ((loops == -1) ? -1 : loops);
        // Volume and loop count reach the player only when advance starts it, not here.
        this.volumes[index] = volume;  // 更新音量
        // Queues this slot; the next advance in mode 1 tries to start it.
        this.activeIndex = index;      // 设置激活播放器索引
    }

    // 判断指定索引的播放器是否正在播放（已启动，或处于无限循环的播放态）
    public final boolean isPlaying(int index) {
        // A slot in state 2 with an endless loop counts as playing even after its player has
        // stopped, so pausing still marks it for resume; a null player never counts.
        return this.players[index] != null && ((this.states[index] == 2 && this.loopCounts[index] == -1) || this.players[index].getState() == Player.STARTED);
    }

    // 刷新所有播放器的状态，根据当前状态决定是否停止或更新状态
    private void refreshStates() {
        // Example with three slots, slot 0 looping endlessly and playing, slot 1 playing once:
        // slot 0 is stopped and marked 3, slot 1 is stopped and keeps the state stopPlayer gave
        // it, slot 2 is left alone.
        for (int i = 0; i < this.size; ++i) {
            if (this.states[i] == 2 || this.isPlaying(i)) {  // 如果当前是播放态或正在播放
                if (this.isPlaying(i)) {
                    this.stopPlayer(i);              // 停止播放器
                    if (this.loopCounts[i] != -1) {  // 非无限循环则跳过
                        continue;
                    }
                    this.states[i] = 3;              // 标记为待恢复
                } else {
                    // Marked as started but no longer playing, such as a finished one-shot sound.
                    this.states[i] = 1;              // 设置为空闲态
                }
            }
        }
    }

    // 推进当前状态，根据 mode 执行对应操作
    public final int advance() {
        // One step per call; modes 0 and 3 have no branch and do nothing, and every path returns
        // 0.
        switch (this.mode) {
            case 1: {  // 尝试启动激活的播放器
                // Nothing queued, so nothing to start.
                if (this.activeIndex == -1) {
                    break;
                }

                final int activeIdx = this.activeIndex;
                boolean playerReady;
                // A null or closed player cannot be started; it is rebuilt below and started on a
                // later call.
                if (this.players[activeIdx] != null && this.players[activeIdx].getState() != Player.CLOSED) {
                    playerReady = true;  // 播放器已加载
                } else {
                    playerReady = false; // 播放器未加载
                }

                if (playerReady) {
                    boolean canStart = true;

                    // 找到第一个播放态或已停止态的播放器，未在播放则设为空闲态
                    for (int i = 0; i < this.size && canStart; ++i) {
                        // The scan stops at the first slot in state 2, or in state 4 that no
                        // longer plays; either case defers the start to a later call, even after
                        // the slot is set to ready. The queued slot itself is part of the scan.
                        if (this.states[i] == 2) {  // 如果播放态
                            if (!this.isPlaying(i)) {
                                this.states[i] = 1;  // 设置为空闲态
                            }
                            canStart = false;
                        } else if (this.states[i] == 4 && !this.isPlaying(i)) {
                            this.states[i] = 1;
                            canStart = false;
                        }
                    }

                    // 没有其他播放器占用时，启动激活播放器
                    if (canStart) {
                        // started stays true only if the rewind and the start both succeed;
                        // otherwise activeIndex stays set and the start is retried on the next
                        // call.
                        boolean started = true;
                        if (!this.isPlaying(activeIdx)) {
                            // 如果当前媒体时间不为零，则重置时间
                            if (this.players[activeIdx].getMediaTime() != 0L) {
                                // A player that has played before is rewound so it restarts from
                                // the beginning.
                                try {
                                    this.players[activeIdx].setMediaTime(0L);
                                } catch (Exception ex) {
                                    started = false;  // 重置失败
                                }
                            }
                            if (started) {
                                try {
                                    // 设置静音关闭、音量级别、循环次数，并启动播放
                                    this.volumeControls[activeIdx].setMute(false);
                                    this.volumeControls[activeIdx].setLevel(this.volumes[activeIdx]);
                                    // The loop count must be set before start, because the media
                                    // API rejects setLoopCount on a started player.
                                    this.players[activeIdx].setLoopCount(this.loopCounts[activeIdx]);
                                    this.players[activeIdx].start();
                                    this.states[activeIdx] = 2;  // 设置为播放态
                                } catch (Exception ex) {
                                    started = false;  // 启动失败
                                }
                            }
                        } else {
                            // Already playing: the state is corrected to 2, but started is false,
                            // so the slot stays queued.
                            started = false;
                            this.states[activeIdx] = 2;  // 已在播放则直接设为播放态
                        }

                        if (started) {
                            this.activeIndex = -1;  // 启动成功则清空激活索引
                        }
                    }
                    break;
                }
                // Rebuilt from its stored byte range; if that fails, createPlayer clears
                // activeIndex and the retries end.
                this.createPlayer(this.activeIndex);  // 播放器未加载则重新创建
                break;
            }
            case 2: {  // 刷新状态
                // Same stop-and-mark step as pause, reached through advance.
                this.refreshStates();
                this.mode = 3;
                break;
            }
            case 4: {  // 恢复待恢复的播放器
                // Requeues only when nothing is queued; if several slots are marked 3, all become
                // ready but the highest index is the one queued.
                if (this.activeIndex == -1) {
                    for (int j = 0; j < this.size; ++j) {
                        if (this.states[j] == 3) {
                            this.states[j] = 1;   // 恢复播放
                            this.activeIndex = j; // 设置激活索引
                        }
                    }
                }
                this.mode = 1;  // 切换回等待启动模式
                break;
            }
            case 5: {  // 释放所有播放器
                // Release and recreate run on separate calls; each state becomes 0 here and 1
                // again in mode 6 for every player that rebuilds.
                for (int k = 0; k < this.size; ++k) {
                    this.releasePlayer(k);
                }
                this.mode = 6;  // 接着重新创建
                break;
            }
            case 6: {  // 重新创建所有播放器
                for (int l = 0; l < this.size; ++l) {
                    // A slot whose rebuild fails keeps state 0 and clears activeIndex.
                    this.createPlayer(l);
                }
                this.mode = 1;  // 切换回等待启动模式
                break;
            }
        }
        return 0;
    }

    // 停止指定索引的播放器
    public final void stopPlayer(final int index) {
        // A null player makes stop throw, which is swallowed and leaves the state as it was; the
        // resume mark and queued start are still cleared below.
        try {
            // 停止播放器并根据是否仍在播放设置状态
            this.players[index].stop();
            // An endless loop in state 2 still counts as playing after stop, so it gets state 4;
            // any other slot becomes ready.
            if (this.isPlaying(index)) {
                this.states[index] = 4;  // 已停止状态
            } else {
                this.states[index] = 1;  // 空闲状态
            }
        } catch (Exception ex) {
            // 忽略异常
        }
        // Stopping a slot also cancels its resume mark.
        if (this.states[index] == 3) {  // 如果是待恢复状态
            this.states[index] = 1;    // 重置为空闲状态
        }
        if (this.activeIndex == index) {  // 如果是当前激活的播放器
            this.activeIndex = -1;    // 取消激活
        }
    }

    // 释放指定索引的播放器资源
    private int releasePlayer(final int index) {
        // Stop, deallocate and close run in that order; if one throws, the rest are skipped and -1
        // is returned, but the finally block still drops the player and sets the state to 0.
        try {
            this.players[index].stop();         // 停止播放器
            this.players[index].deallocate();   // 释放资源
            this.players[index].close();        // 关闭播放器
            return 0;
        } catch (Exception ex) {
            // 忽略异常
        } finally {
            this.players[index] = null;         // 清空播放器引用
            this.states[index] = 0;             // 重置为未初始化状态
        }
        return -1;
    }

    // 创建指定索引的播放器
    private int createPlayer(final int index) {
        // The stream covers growSize bytes of the source buffer, starting at offset size.
        try {
            // 从源数据创建输入流
            final ByteArrayInputStream is = new ByteArrayInputStream(this.sources[index].buffer, this.sources[index].size, this.sources[index].growSize);

            // 根据类型索引创建对应的播放器
            this.players[index] = Manager.createPlayer(is, AudioPlayerPool.MIME_TYPES[this.typeIndices[index]]);
            // realize then prefetch bring the player to PREFETCHED before start is ever called;
            // controls such as VolumeControl can be fetched once it is realized.
            this.players[index].realize();                      // 初始化
            this.players[index].prefetch();                     // 预加载
            this.volumeControls[index] = (VolumeControl) this.players[index].getControl("VolumeControl");  // 获取音量控制
            // Only a fully built player is marked ready; a failure above leaves the previous
            // state.
            this.states[index] = 1;                             // 设置为空闲状态

            is.close();  // 关闭输入流
            return 0;
        } catch (Exception ex) {
            // Clearing the queue stops mode 1 from retrying a slot that cannot be built; a slot
            // emptied by releaseAll also lands here.
            this.activeIndex = -1;
            return -1;
        }
    }
}
