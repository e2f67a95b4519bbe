package com.epson.pulsenseview.entity.debug;

import com.epson.pulsenseview.utility.LogUtils;

/**
 * システムメトリクス情報のCPU情報（プロセス）の情報コンテナクラス。
 *
 */
public class ProcCpuStat {
	/*
	 * /proc/[pid]/stat の各項目
	 * (1) pid %d プロセスID.
	 * (2) comm %s [実行可能ファイルの](ファイル) 名.
	 * (3) state %c 状態
	 *     R は実行中(running)
	 *     S は Sleeping in an interruptible wait
	 *     D is Waiting in uninterruptible disk sleep
	 *     Z は zombie
	 *     T は  Stopped (on a signal)
	 *     t は tracing stop
	 *     W は paging / Waking
	 *     X は dead
	 *     x は dead
	 *     K は Wakekill.
	 *     P は Parked.
	 * (4) ppid %d 親のプロセスID
	 * (5) pgrp %d プロセスグループID
	 * (6) session %d セッションID
	 * (7) tty_nr %d 制御端末
	 * (8) tpgid %d 制御端末のフォアグラウンドプロセスグループID
	 * (9) flags %u プロセスのフラグ。PF_*フラグを見てください。
	 * (10) minflt %lu ページフォールト数。ディスクへのアクセスを伴ったページフォールトを除く
	 * (11) cminflt %lu 子プロセスのminflt 値
	 * (12) majflt %lu majflt: ディスクへのアクセスを伴ったページフォールト数
	 * (13) cmajflt %lu 子プロセスのmajflt 値
	 * (14) utime %lu スケジュールされた状態のユーザーモードで、プロセスがかかった時間 (tics の時間は[sysconf(_SC_CLK_TCK)]で定義される)
	 * (15) stime %lu スケジュールされた状態のカーネルモードで、プロセスがかかった時間
	 * (16) cutime %ld 終了を待った子プロセスのユーザーモードでの時間、単位tics
	 * (17) cstime %ld 終了を待った子プロセスのカーネルモードでの時間、単位tics
     * (18) priority %ld プロセスの優先度
     * (19) nice %ld nice値(範囲:-20〜19)
     * (20) num_threads %ld スレッド数
     * (21) itrealvalue %ld 次の SIGALRM までの時間、単位tics
     * (22) starttime %llu システムの起動時間からこのプロセスが開始された時間
     * (23) vsize %lu プロセスの Virtual memory size in bytes
     * (24) rss %ld Resident Set Size: 実メモリ上に存在するページ数
     * (25) rsslim %lu rss の現在の制限値 のバイト
     * (26) startcode %lu 実行可能なコードの先頭アドレス
     * (27) endcode %lu 実行可能なコードの末尾アドレス
     * (28) startstack %lu このアドレスは、スタックの開始アドレスを表す。
     * (29) kstkesp %lu 現在のスタックポインタの値。
     * (30) kstkeip %lu 現在の命令ポインタの値。
     * (31) signal %lu 保留中のシグナルのビットマップ。
     * (32) blocked %lu ブロックされたシグナルのビットマップ。
     * (33) sigignore %lu 無視されたシグナルのビットマップ。
     * (34) sigcatch %lu キャッチされたシグナルのビットマップ。
     * (35) wchan %lu プロセスが待機しているカーネル関数のアドレス
     * (36) nswap %lu スワップされたページ数
     * (37) cnswap %lu 子プロセスの nswap 値
     * (38) exit_signal 終了時に親のプロセスへ送られるシグナル
     * (39) processor 最後に実行されたCPUの番号
     * (40) rt_priority リアルタイムスケジューリングの優先順位。
     * (41) policy スケジューリングポリシー。
     * (42) delayacct_blkio_ticks %llu Block I/O の遅延、 単位:ticks。
     * (43) guest_time %lu ゲスト時間、 単位:ticks
     * (44) cguest_time %ld 子プロセスのゲスト時間、単位tics
     * (45) start_data %lu Address above which program initialized and uninitialized (BSS) data are placed.
     * (46) end_data %lu Address below which program initialized and uninitialized (BSS) data are placed.
     * (47) start_brk %lu Address above which program heap can be expanded with brk(2).
     * (48) arg_start %lu Address above which program command-line arguments (argv) are placed.
     * (49) arg_end %lu Address below program command-line arguments (argv) are placed.
     * (50) env_start %lu Address above which program environment is placed.
     * (51) env_end %lu Address below which program environment is placed.
     * (52) exit_code %d The thread's exit status in the form reported by waitpid(2).
	 */
    /** (1) */
    private int pid;
    /** (2) */
    private String comm;
    /** (3) */
    private char state;
    /** (4) */
    private int ppid;
    /** (5) */
    private int pgrp;
    /** (6) */
    private int session;
    /** (7) */
    private int tty_nr;
    /** (8) */
    private int tpgid;
    /** (9) */
    private long flags;
    /** (10) */
    private long minflt;
    /** (11) */
    private long cminflt;
    /** (12) */
    private long majflt;
    /** (13) */
    private long cmajflt;
    /** (14) */
    private long utime;
    /** (15) */
    private long stime;
    /** (16) */
    private long cutime;
    /** (17) */
    private long cstime;
    /** (18) */
    private long priority;
    /** (19) */
    private long nice;
    /** (20) */
    private long numThreads;
    /** (21) */
    private long itrealvalue;
    /** (22) */
    private long starttime;
    /** (23) */
    private long vsize;
    /** (24) */
    private long rss;
    /** (25) */
    private long rsslim;
    /** (26) */
    private long startcode;
    /** (27) */
    private long endcode;
    /** (28) */
    private long startstack;
    /** (29) */
    private long kstkesp;
    /** (30) */
    private long kstkeip;
    /** (31) */
    private long signal;
    /** (32) */
    private long blocked;
    /** (33) */
    private long sigignore;
    /** (34) */
    private long sigcatch;
    /** (35) */
    private long wchan;
    /** (36) */
    private long nswap;
    /** (37) */
    private long cnswap;
    /** (38) */
    private long exitSignal;
    /** (39) */
    private long processor;
    /** (40) */
    private long rtPriority;
    /** (41) */
    private long policy;
    /** (42) */
    private long delayacctBlkioTicks;
    /**  (43) */
    private long guestTime;
    /** (44) */
    private long cguestTime;
    /** (45) */
    private long res45;
    /** (46) */
    private long res46;
    /** (47) */
    private long res47;

    /**
     * All numeric items start at zero, comm starts as null and state as the zero char until a
     * setter or makeProcCpuStat assigns them.
     */
    public ProcCpuStat() {
        // do nothing.
    }

    /*
     * pid
     */
    public void setPid(int aPid) {
        // The setters store values as given, with no range or format check, unlike
        // makeProcCpuStat, which parses text.
        this.pid = aPid;
    }
    /*
     * comm
     */
    public void setComm(String aComm) {
        this.comm = aComm;
    }
    /*
     * state
     */
    public void setState(char aState) {
        this.state = aState;
    }
    /*
     * ppid
     */
    public void setPpid(int aPpid) {
        this.ppid = aPpid;
    }
    /*
     * pgrp
     */
    public void setPgrp(int aPgrp) {
        this.pgrp = aPgrp;
    }
    /*
     * session
     */
    public void setSession(int aSession) {
        this.session = aSession;
    }
    /*
     * tty_nr
     */
    public void setTty_nr(int aTty_nr) {
        this.tty_nr = aTty_nr;
    }
    /*
     * tpgid
     */
    public void setTpgid(int aTpgid) {
        this.tpgid = aTpgid;
    }
    /*
     * flags
     */
    public void setFlags(long aFlags) {
        this.flags = aFlags;
    }
    /*
     * minflt
     */
    public void setMinflt(long aMinflt) {
        this.minflt = aMinflt;
    }
    /*
     * cminflt
     */
    public void setCminflt(long aCminflt) {
        this.cminflt = aCminflt;
    }
    /*
     * majflt
     */
    public void setMajflt(long aMajflt) {
        this.majflt = aMajflt;
    }
    /*
     * cmajflt
     */
    public void setCmajflt(long aCmajflt) {
        this.cmajflt = aCmajflt;
    }
    /*
     * utime
     */
    public void setUtime(long aUtime) {
        this.utime = aUtime;
    }
    /*
     * stime
     */
    public void setStime(long aStime) {
        this.stime = aStime;
    }
    /*
     * cutime
     */
    public void setCutime(long aCutime) {
        this.cutime = aCutime;
    }
    /*
     * cstime
     */
    public void setCstime(long aCstime) {
        this.cstime = aCstime;
    }
    /*
     * priority
     */
    public void setPriority(long aPriority) {
        this.priority = aPriority;
    }
    /*
     * nice
     */
    public void setNice(long aNice) {
        this.nice = aNice;
    }
    /*
     * numThreads
     */
    public void setNumThreads(long aNumThreads) {
        this.numThreads = aNumThreads;
    }
    /*
     * itrealvalue
     */
    public void setItrealvalue(long aItrealvalue) {
        this.itrealvalue = aItrealvalue;
    }
    /*
     * starttime
     */
    public void setStarttime(long aStarttime) {
        this.starttime = aStarttime;
    }
    /*
     * vsize
     */
    public void setVsize(long aVsize) {
        this.vsize = aVsize;
    }
    /*
     * rss
     */
    public void setRss(long aRss) {
        this.rss = aRss;
    }
    /*
     * rsslim
     */
    public void setRsslim(long aRsslim) {
        this.rsslim = aRsslim;
    }
    /*
     * startcode
     */
    public void setStartcode(long aStartcode) {
        this.startcode = aStartcode;
    }
    /*
     * endcode
     */
    public void setEndcode(long aEndcode) {
        this.endcode = aEndcode;
    }
    /*
     * startstack
     */
    public void setStartstack(long aStartstack) {
        this.startstack = aStartstack;
    }
    /*
     * kstkesp
     */
    public void setKstkesp(long aKstkesp) {
        this.kstkesp = aKstkesp;
    }
    /*
     * kstkeip
     */
    public void setKstkeip(long aKstkeip) {
        this.kstkeip = aKstkeip;
    }
    /*
     * signal
     */
    public void setSignal(long aSignal) {
        this.signal = aSignal;
    }
    /*
     * blocked
     */
    public void setBlocked(long aBlocked) {
        this.blocked = aBlocked;
    }
    /*
     * sigignore
     */
    public void setSigignore(long aSigignore) {
        this.sigignore = aSigignore;
    }
    /*
     * sigcatch
     */
    public void setSigcatch(long aSigcatch) {
        this.sigcatch = aSigcatch;
    }
    /*
     * wchan
     */
    public void setWchan(long aWchan) {
        this.wchan = aWchan;
    }
    /*
     * nswap
     */
    public void setNswap(long aNswap) {
        this.nswap = aNswap;
    }
    /*
     * cnswap
     */
    public void setCnswap(long aCnswap) {
        this.cnswap = aCnswap;
    }
    /*
     * exitSignal
     */
    public void setExitSignal(long aExitSignal) {
        this.exitSignal = aExitSignal;
    }
    /*
     * processor
     */
    public void setProcessor(long aProcessor) {
        this.processor = aProcessor;
    }
    /*
     * rtPriority
     */
    public void setRtPriority(long aRtPriority) {
        this.rtPriority = aRtPriority;
    }
    /*
     * policy
     */
    public void setPolicy(long aPolicy) {
        this.policy = aPolicy;
    }
    /*
     * delayacctBlkioTicks
     */
    public void setDelayacctBlkioTicks(long aDelayacctBlkioTicks) {
        this.delayacctBlkioTicks = aDelayacctBlkioTicks;
    }
    /*
     * guestTime
     */
    public void setGuestTime(long aGuestTime) {
        this.guestTime = aGuestTime;
    }
    /*
     * cguestTime
     */
    public void setCguestTime(long aCguestTime) {
        this.cguestTime = aCguestTime;
    }
    /*
     * res45
     */
    public void setRes45(long aRes45) {
        this.res45 = aRes45;
    }
    /*
     * res46
     */
    public void setRes46(long aRes46) {
        this.res46 = aRes46;
    }
    /*
     * res47
     */
    public void setRes47(long aRes47) {
        this.res47 = aRes47;
    }

    /**
     * Lists all 47 items in table order through the getters. An unset comm is appended as the text
     * "null", and an unset state as the zero char.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("ProcCpuStat(");
        buf.append("pid=").append(this.getPid()).append(", ");
        buf.append("comm=").append(this.getComm()).append(", ");
        buf.append("state=").append(this.getState()).append(", ");
        buf.append("ppid=").append(this.getPpid()).append(", ");
        buf.append("pgrp=").append(this.getPgrp()).append(", ");
        buf.append("session=").append(this.getSession()).append(", ");
        buf.append("tty_nr=").append(this.getTty_nr()).append(", ");
        buf.append("tpgid=").append(this.getTpgid()).append(", ");
        buf.append("flags=").append(this.getFlags()).append(", ");
        buf.append("minflt=").append(this.getMinflt()).append(", ");
        buf.append("cminflt=").append(this.getCminflt()).append(", ");
        buf.append("majflt=").append(this.getMajflt()).append(", ");
        buf.append("cmajflt=").append(this.getCmajflt()).append(", ");
        buf.append("utime=").append(this.getUtime()).append(", ");
        buf.append("stime=").append(this.getStime()).append(", ");
        buf.append("cutime=").append(this.getCutime()).append(", ");
        buf.append("cstime=").append(this.getCstime()).append(", ");
        buf.append("priority=").append(this.getPriority()).append(", ");
        buf.append("nice=").append(this.getNice()).append(", ");
        buf.append("numThreads=").append(this.getNumThreads()).append(", ");
        buf.append("itrealvalue=").append(this.getItrealvalue()).append(", ");
        buf.append("starttime=").append(this.getStarttime()).append(", ");
        buf.append("vsize=").append(this.getVsize()).append(", ");
        buf.append("rss=").append(this.getRss()).append(", ");
        buf.append("rsslim=").append(this.getRsslim()).append(", ");
        buf.append("startcode=").append(this.getStartcode()).append(", ");
        buf.append("endcode=").append(this.getEndcode()).append(", ");
        buf.append("startstack=").append(this.getStartstack()).append(", ");
        buf.append("kstkesp=").append(this.getKstkesp()).append(", ");
        buf.append("kstkeip=").append(this.getKstkeip()).append(", ");
        buf.append("signal=").append(this.getSignal()).append(", ");
        buf.append("blocked=").append(this.getBlocked()).append(", ");
        buf.append("sigignore=").append(this.getSigignore()).append(", ");
        buf.append("sigcatch=").append(this.getSigcatch()).append(", ");
        buf.append("wchan=").append(this.getWchan()).append(", ");
        buf.append("nswap=").append(this.getNswap()).append(", ");
        buf.append("cnswap=").append(this.getCnswap()).append(", ");
        buf.append("exitSignal=").append(this.getExitSignal()).append(", ");
        buf.append("processor=").append(this.getProcessor()).append(", ");
        buf.append("rtPriority=").append(this.getRtPriority()).append(", ");
        buf.append("policy=").append(this.getPolicy()).append(", ");
        buf.append("delayacctBlkioTicks=").append(this.getDelayacctBlkioTicks()).append(", ");
        buf.append("guestTime=").append(this.getGuestTime()).append(", ");
        buf.append("cguestTime=").append(this.getCguestTime()).append(", ");
        buf.append("res45=").append(this.getRes45()).append(", ");
        buf.append("res46=").append(this.getRes46()).append(", ");
        buf.append("res47=").append(this.getRes47()).append(")");
        return buf.toString();
    }

    /**
     * pidを取得。
     * (1)
     * @return pid
     */
    public int getPid() {
        return pid;
    }

    /**
     * commを取得。
     * (2)
     * @return comm
     */
    public String getComm() {
        return comm;
    }

    /**
     * stateを取得。
     * (3)
     * @return state
     */
    public char getState() {
        return state;
    }

    /**
     * ppidを取得。
     * (4)
     * @return ppid
     */
    public int getPpid() {
        return ppid;
    }

    /**
     * pgrpを取得。
     * (5)
     * @return pgrp
     */
    public int getPgrp() {
        return pgrp;
    }

    /**
     * sessionを取得。
     * (6)
     * @return session
     */
    public int getSession() {
        return session;
    }

    /**
     * tty_nrを取得。
     * (7)
     * @return tty_nr
     */
    public int getTty_nr() {
        return tty_nr;
    }

    /**
     * tpgidを取得。
     * (8)
     * @return tpgid
     */
    public int getTpgid() {
        return tpgid;
    }

    /**
     * flagsを取得。
     * (9)
     * @return flags
     */
    public long getFlags() {
        return flags;
    }

    /**
     * minfltを取得。
     * (10)
     * @return minflt
     */
    public long getMinflt() {
        return minflt;
    }

    /**
     * cminfltを取得。
     * (11)
     * @return cminflt
     */
    public long getCminflt() {
        return cminflt;
    }

    /**
     * majfltを取得。
     * (12)
     * @return majflt
     */
    public long getMajflt() {
        return majflt;
    }

    /**
     * cmajfltを取得。
     * (13)
     * @return cmajflt
     */
    public long getCmajflt() {
        return cmajflt;
    }

    /**
     * utimeを取得。
     * (14)
     * @return utime
     */
    public long getUtime() {
        return utime;
    }

    /**
     * stimeを取得。
     * (15)
     * @return stime
     */
    public long getStime() {
        return stime;
    }

    /**
     * cutimeを取得。
     * (16)
     * @return cutime
     */
    public long getCutime() {
        return cutime;
    }

    /**
     * cstimeを取得。
     * (17)
     * @return cstime
     */
    public long getCstime() {
        return cstime;
    }

    /**
     * priorityを取得。
     * (18)
     * @return priority
     */
    public long getPriority() {
        return priority;
    }

    /**
     * niceを取得。
     * (19)
     * @return nice
     */
    public long getNice() {
        return nice;
    }

    /**
     * numThreadsを取得。
     * (20)
     * @return numThreads
     */
    public long getNumThreads() {
        return numThreads;
    }

    /**
     * itrealvalueを取得。
     * (21)
     * @return itrealvalue
     */
    public long getItrealvalue() {
        return itrealvalue;
    }

    /**
     * starttimeを取得。
     * (22)
     * @return starttime
     */
    public long getStarttime() {
        return starttime;
    }

    /**
     * vsizeを取得。
     * (23)
     * @return vsize
     */
    public long getVsize() {
        return vsize;
    }

    /**
     * rssを取得。
     * (24)
     * @return rss
     */
    public long getRss() {
        return rss;
    }

    /**
     * rsslimを取得。
     * (25)
     * @return rsslim
     */
    public long getRsslim() {
        return rsslim;
    }

    /**
     * startcodeを取得。
     * (26)
     * @return startcode
     */
    public long getStartcode() {
        return startcode;
    }

    /**
     * endcodeを取得。
     * (27)
     * @return endcode
     */
    public long getEndcode() {
        return endcode;
    }

    /**
     * startstackを取得。
     * (28)
     * @return startstack
     */
    public long getStartstack() {
        return startstack;
    }

    /**
     * kstkespを取得。
     * (29)
     * @return kstkesp
     */
    public long getKstkesp() {
        return kstkesp;
    }

    /**
     * kstkeipを取得。
     * (30)
     * @return kstkeip
     */
    public long getKstkeip() {
        return kstkeip;
    }

    /**
     * signalを取得。
     * (31)
     * @return signal
     */
    public long getSignal() {
        return signal;
    }

    /**
     * blockedを取得。
     * (32)
     * @return blocked
     */
    public long getBlocked() {
        return blocked;
    }

    /**
     * sigignoreを取得。
     * (33)
     * @return sigignore
     */
    public long getSigignore() {
        return sigignore;
    }

    /**
     * sigcatchを取得。
     * (34)
     * @return sigcatch
     */
    public long getSigcatch() {
        return sigcatch;
    }

    /**
     * wchanを取得。
     * (35)
     * @return wchan
     */
    public long getWchan() {
        return wchan;
    }

    /**
     * nswapを取得。
     * (36)
     * @return nswap
     */
    public long getNswap() {
        return nswap;
    }

    /**
     * cnswapを取得。
     * (37)
     * @return cnswap
     */
    public long getCnswap() {
        return cnswap;
    }

    /**
     * exitSignalを取得。
     * (38)
     * @return exitSignal
     */
    public long getExitSignal() {
        return exitSignal;
    }

    /**
     * processorを取得。
     * (39)
     * @return processor
     */
    public long getProcessor() {
        return processor;
    }

    /**
     * rtPriorityを取得。
     * (40)
     * @return rtPriority
     */
    public long getRtPriority() {
        return rtPriority;
    }

    /**
     * policyを取得。
     * (41)
     * @return policy
     */
    public long getPolicy() {
        return policy;
    }

    /**
     * delayacctBlkioTicksを取得。
     * (42)
     * @return delayacctBlkioTicks
     */
    public long getDelayacctBlkioTicks() {
        return delayacctBlkioTicks;
    }

    /**
     * guestTimeを取得。
     * (43)
     * @return guestTime
     */
    public long getGuestTime() {
        return guestTime;
    }

    /**
     * cguestTimeを取得。
     * (44)
     * @return cguestTime
     */
    public long getCguestTime() {
        return cguestTime;
    }

    /**
     * res45を取得。
     * (45)
     * @return res45
     */
    public long getRes45() {
        return res45;
    }

    /**
     * res46を取得。
     * (46)
     * @return res46
     */
    public long getRes46() {
        return res46;
    }

    /**
     * res47を取得。
     * (47)
     * @return res47
     */
    public long getRes47() {
        return res47;
    }

    /**
     * Builds a record from the /proc/[pid]/stat items, where values[i] holds item (i+1), so
     * values[0] is pid and values[46] is item (47). Returns null only when values is null or has
     * fewer than 47 entries. Entries beyond index 46 are ignored, so an array of all 52 items is
     * accepted. If parsing fails, the record is still returned: every field before the failing
     * item is filled and the rest keep their defaults.
     */
    public static ProcCpuStat makeProcCpuStat(String[] values) {
        ProcCpuStat rec = new ProcCpuStat();

        boolean isValidate = true;
        // The null test comes first, so a null array never reaches values.length and
        // short-circuits straight to the warning and the null return.
        if (values != null && values.length >= 47) {
            isValidate = true;
        } else {
            isValidate = false;
            LogUtils.w(LogUtils.m() + ": invalid arguments.");
        }

        if (!isValidate) {
            return null;
        }

        // 解析に失敗した場合も、それまでに設定された値のまま返す
        try {
            // The Integer and Long results are auto-unboxed. An item that is not a plain decimal,
            // or does not fit the target type, throws here and stops the parse. This includes a
            // %lu value above 9223372036854775807. All later fields then stay at zero.
            rec.pid = Integer.valueOf(values[0]);
            rec.comm = values[1];
            // An empty state string yields '-' instead of throwing from charAt(0). A longer string
            // keeps only its first character, so "S" gives 'S'. A null element is not caught by
            // the handlers below and propagates to the caller.
            rec.state = values[2].isEmpty() ? '-' : values[2].charAt(0);
            rec.ppid = Integer.valueOf(values[3]);
            rec.pgrp = Integer.valueOf(values[4]);
            rec.session = Integer.valueOf(values[5]);
            rec.tty_nr = Integer.valueOf(values[6]);
            rec.tpgid = Integer.valueOf(values[7]);
            // flags is parsed as a Long, so an unsigned value above 2147483647, such as
            // 2147483648, is kept as is in the long field.
            rec.flags = Long.valueOf(values[8]);
            rec.minflt = Long.valueOf(values[9]);
            rec.cminflt = Long.valueOf(values[10]);
            rec.majflt = Long.valueOf(values[11]);
            rec.cmajflt = Long.valueOf(values[12]);
            rec.utime = Long.valueOf(values[13]);
            rec.stime = Long.valueOf(values[14]);
            rec.cutime = Long.valueOf(values[15]);
            rec.cstime = Long.valueOf(values[16]);
            rec.priority = Long.valueOf(values[17]);
            rec.nice = Long.valueOf(values[18]);
            rec.numThreads = Long.valueOf(values[19]);
            rec.itrealvalue = Long.valueOf(values[20]);
            rec.starttime = Long.valueOf(values[21]);
            rec.vsize = Long.valueOf(values[22]);
            rec.rss = Long.valueOf(values[23]);
            rec.rsslim = Long.valueOf(values[24]);
            rec.startcode = Long.valueOf(values[25]);
            rec.endcode = Long.valueOf(values[26]);
            rec.startstack = Long.valueOf(values[27]);
            rec.kstkesp = Long.valueOf(values[28]);
            rec.kstkeip = Long.valueOf(values[29]);
            rec.signal = Long.valueOf(values[30]);
            rec.blocked = Long.valueOf(values[31]);
            rec.sigignore = Long.valueOf(values[32]);
            rec.sigcatch = Long.valueOf(values[33]);
            rec.wchan = Long.valueOf(values[34]);
            rec.nswap = Long.valueOf(values[35]);
            rec.cnswap = Long.valueOf(values[36]);
            rec.exitSignal = Long.valueOf(values[37]);
            rec.processor = Long.valueOf(values[38]);
            rec.rtPriority = Long.valueOf(values[39]);
            rec.policy = Long.valueOf(values[40]);
            rec.delayacctBlkioTicks = Long.valueOf(values[41]);
            rec.guestTime = Long.valueOf(values[42]);
            rec.cguestTime = Long.valueOf(values[43]);
            rec.res45 = Long.valueOf(values[44]);
            rec.res46 = Long.valueOf(values[45]);
            rec.res47 = Long.valueOf(values[46]);
        } catch (NumberFormatException nume) {
            // NumberFormatException is a subclass of IllegalArgumentException, so it has to be
            // caught first for this to compile. Both handlers only log and then fall through to
            // return the partly filled record.
            LogUtils.w(LogUtils.m() + ": invalid format. " + nume.getMessage());
        } catch (IllegalArgumentException ile) {
            LogUtils.w(LogUtils.m() + ": invalid format. " + ile.getMessage());
        }

        // Never null at this point. A caller cannot tell a fully parsed record from a partial one
        // except through the logged warning.
        return rec;
    }

    /**
     * 当Procの合計CpuTimeを取得する。
     * @return getUtime()+getStime()の結果
     */
    public long getTotalProcCpuTime() {
        // This is the sum of user and kernel ticks for this process only; waited-for children
        // (cutime, cstime) are not included. On a result of getDiffProcCpuStat it gives the ticks
        // used between the two samples, for example utime 300 + stime 100 = 400.
        return getUtime()+getStime();
    }

    /**
     *
     * @param cur 比較元
     * @param old 比較先
     * @return cur - old
     */
    public static ProcCpuStat getDiffProcCpuStat(ProcCpuStat cur, ProcCpuStat old) {
        // Both cur and old must be non-null, because their fields are read directly. The result is
        // a new object, and neither argument is modified.
        ProcCpuStat result = new ProcCpuStat();

        /*
         * (1) pid
         * (2) comm
         * (3) state
         * (4) ppid
         * (5) pgrp
         * (6) session
         * (7) tty_nr
         * (8) tpgid
         * (9) flags
         * (10) minflt
         * (11) cminflt
         * (12) majflt
         * (13) cmajflt
         * (14) utime
         * (15) stime
         * (16) cutime
         * (17) cstime
         * (18) priority
         * (19) nice
         * (20) numThreads
         * (21) itrealvalue
         * (22) starttime
         * (23) vsize
         * (24) rss
         * (25) rsslim
         * (26) startcode
         * (27) endcode
         * (28) startstack
         * (29) kstkesp
         * (30) kstkeip
         * (31) signal
         * (32) blocked
         * (33) sigignore
         * (34) sigcatch
         * (35) wchan
         * (36) nswap
         * (37) cnswap
         * (38) exitSignal
         * (39) processor
         * (40) rtPriority
         * (41) policy
         * (42) delayacctBlkioTicks
         * (43) guestTime
         * (44) cguestTime
         * (45) res45
         * (46) res46
         * (47) res47
         */
        /* まず全ての値を比較元からコピーし、差分の対象とする値は後で上書きする */
        boolean samePid = false;
        // Counters are subtracted only when both samples carry the same pid. Otherwise the result
        // is just a copy of cur with its cumulative values, so counters are never mixed across two
        // different processes.
        if (cur.pid == old.pid) {
            samePid = true;
        }
        // Every item starts as cur's value. Snapshot items such as state, numThreads, vsize, rss
        // and processor keep cur's absolute value even when the pid matches.
        result.pid = cur.pid;                               // (1)
        result.comm = cur.comm;                             // (2)
        result.state = cur.state;                           // (3)
        result.ppid = cur.ppid;                             // (4)
        result.pgrp = cur.pgrp;                             // (5)
        result.session = cur.session;                       // (6)
        result.tty_nr = cur.tty_nr;                         // (7)
        result.tpgid = cur.tpgid;                           // (8)
        result.flags = cur.flags;                           // (9)
        result.minflt = cur.minflt;                         // (10)
        result.cminflt = cur.cminflt;                       // (11)
        result.majflt = cur.majflt;                         // (12)
        result.cmajflt = cur.cmajflt;                       // (13)
        result.utime = cur.utime;                           // (14)
        result.stime = cur.stime;                           // (15)
        result.cutime = cur.cutime;                         // (16)
        result.cstime = cur.cstime;                         // (17)
        result.priority = cur.priority;                     // (18)
        result.nice = cur.nice;                             // (19)
        result.numThreads = cur.numThreads;                 // (20)
        result.itrealvalue = cur.itrealvalue;               // (21)
        result.starttime = cur.starttime;                   // (22)
        result.vsize = cur.vsize;                           // (23)
        result.rss = cur.rss;                               // (24)
        result.rsslim = cur.rsslim;                         // (25)
        result.startcode = cur.startcode;                   // (26)
        result.endcode = cur.endcode;                       // (27)
        result.startstack = cur.startstack;                 // (28)
        result.kstkesp = cur.kstkesp;                       // (29)
        result.kstkeip = cur.kstkeip;                       // (30)
        result.signal = cur.signal;                         // (31)
        result.blocked = cur.blocked;                       // (32)
        result.sigignore = cur.sigignore;                   // (33)
        result.sigcatch = cur.sigcatch;                     // (34)
        result.wchan = cur.wchan;                           // (35)
        result.nswap = cur.nswap;                           // (36)
        result.cnswap = cur.cnswap;                         // (37)
        result.exitSignal = cur.exitSignal;                 // (38)
        result.processor = cur.processor;                   // (39)
        result.rtPriority = cur.rtPriority;                 // (40)
        result.policy = cur.policy;                         // (41)
        result.delayacctBlkioTicks = cur.delayacctBlkioTicks; // (42)
        result.guestTime = cur.guestTime;                   // (43)
        result.cguestTime = cur.cguestTime;                 // (44)
        result.res45 = cur.res45;                           // (45)
        result.res46 = cur.res46;                           // (46)
        result.res47 = cur.res47;                           // (47)

        // Only the counters (10) to (17) and (36) become differences. For example, utime 1500 in
        // cur and 1200 in old gives 300. (37) cnswap and the guest times stay cumulative. A
        // difference is negative if old was sampled after cur, since the argument order is not
        // checked.
        if (samePid) {
            // (10) minflt
            result.minflt = cur.minflt - old.minflt;
            // (11) cminflt
            result.cminflt = cur.cminflt - old.cminflt;
            // (12) majflt
            result.majflt = cur.majflt - old.majflt;
            // (13) cmajflt
            result.cmajflt = cur.cmajflt - old.cmajflt;
            // (14) utime
            result.utime = cur.utime - old.utime;
            // (15) stime
            result.stime = cur.stime - old.stime;
            // (16) cutime
            result.cutime = cur.cutime - old.cutime;
            // (17) cstime
            result.cstime = cur.cstime - old.cstime;
            // (36) nswap
            result.nswap = cur.nswap - old.nswap;
        }

        return result;
    }

}
