/*
 * Drives a contact EMV card transaction as a small state machine over TransStatus.
 * startTransaction builds an AccountInfoPackage from the amounts and card type, then advanceStep
 * moves currentStep forward. At ON_WAITING_TO_FINISHED it runs the transaction on the EMV module
 * and passes the result to a StepHandler, which reads the result code and then finishes, falls
 * back, marks the transaction online or advances again. Outcomes reach the EmvControllerListener
 * through tasks on a static thread pool shared by all instances, so listener callbacks run off the
 * caller's thread.
 */
package com.newland.me.emv;

import com.newland.me.module.cardreader.CardReaderImpl;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.ProcessEmvStepException;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class EmvTransController2 implements EmvTransController {
	/**
	 * A bounded queue of 10 shared by every controller. With 5 core and 64 maximum threads, the
	 * pool adds threads beyond 5 only once this queue is full. Under the default policy it rejects
	 * a task with RejectedExecutionException when 64 threads are busy and 10 tasks are queued.
	 */
	private static final BlockingQueue<Runnable> workQueue = new
            LinkedBlockingQueue<Runnable>(10); //保存内部任务的阻塞队列

	/*
	 * Handler and CallBacks.
	 */
	private interface StepCallback {
		void onResult(EmvTransInfo pkg);
	}

	private abstract class StepHandler implements StepCallback {

		/**
		 * 254 is the FE code in the list below, and it sends the flow to fallback instead of
		 * failing it.
		 */
		private boolean isRetryCode(int processCode) {
			return processCode == 254;
		}

		@Override
		public void onResult(final EmvTransInfo emvTransInfo) { //根据响应码决定下一步操作
			// The code is read without dereferencing a null transInfo, so both missing cases are
			// reported through handleError as one exception.
			final Integer processingCode = emvTransInfo == null ? null : emvTransInfo.getExecuteRslt();
			if (emvTransInfo == null || processingCode == null){
			    handleError(new ProcessEmvStepException(-1, "processing meet unknown rslt:"
                        + (emvTransInfo == null?"transInfo == null":"processCode == null")));
                return;
            }
			// 0、继续 1、成功 2、拒绝 3、联机 FE、回退 FF、取消
			if (currentStep == TransStatus.ON_WAITING_TO_FINISHED
					&& processingCode == 3) {
				// At the waiting step, code 3 only records the online choice. Control then falls
				// through to advanceStep, which picks ON_ONLINEREQUEST instead of FINISHED.
				onlineFlag = true;
			} else {
				// Rejection (2) and cancellation (255) end the transaction unsuccessfully,
				// whatever the current step.
				if (processingCode == 2
						|| processingCode == 255) {
					finishWithCallback(false, emvTransInfo);
					return;
				}
				// Success (1) counts only at the waiting step; at any other step it falls to the
				// non-zero check below and throws.
				if (currentStep == TransStatus.ON_WAITING_TO_FINISHED
						&& processingCode == 1) {
					finishWithCallback(true, emvTransInfo);
					return;
				}
				// The exception leaves onResult. When called from advanceStep, that method's catch
				// block routes it to handleError.
				if (processingCode != 0) {
					if (isRetryCode(processingCode)) {
						//需要回退
						handleFallback(emvTransInfo);
						return;
					}else {
						throw new ProcessEmvStepException(processingCode, "unknown processingCode:" + processingCode
								+ ",currentStep:" + currentStep);
					}
				}
				// Only code 0 reaches this point. An async handler would run executeStep on the
				// pool and return without advancing; the default answer is false, so code 0
				// advances on the current thread.
				if (isAsyncStep(processingCode)) {//异步步骤
					executor.execute(new Runnable() {
						@Override
						public void run() {
							try {
								executeStep(processingCode, emvTransInfo);
							} catch (Exception e) {
								handleError(e);
							}
						}
					});
					return;
				}
			}

			// Reached for code 0, or for code 3 at the waiting step.
			advanceStep(emvTransInfo);
		}

		protected boolean isAsyncStep(int processCode) {
			return false;
		}

		protected abstract void executeStep(int processCode, EmvTransInfo emvTransInfo) ;
	}

	/**
	 * The only registered handler, keyed to ON_WAITING_TO_FINISHED. Because isAsyncStep returns
	 * false, onResult never calls executeStep.
	 */
	private class WaitingStepHandler extends StepHandler {

		@Override
		protected void executeStep(int processCode, EmvTransInfo transInfo) {
			//you willn't get right here!
			throw new UnsupportedOperationException("never be executed!");
		}

		@Override
		protected boolean isAsyncStep(int processCode) {
			return false;
		}

	}

	/**
	 * Names pool threads "EMV EXECUTOR -1", "-2" and so on, using one counter for all controllers.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCounter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "EMV EXECUTOR -" + threadCounter.getAndIncrement());
		}
	};

	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 64,
				1, TimeUnit.SECONDS, workQueue, threadFactory);

	private static DeviceLogger logger = DeviceLoggerFactory.getLogger(EmvTransController2.class);

	/**
	 * Rebuilt by prepareTransParams on each start and sent to the module at
	 * ON_WAITING_TO_FINISHED.
	 */
	private AccountInfoPackage request;
	private SecondIssuanceRequest secondIssuanceRequest;
	/**
	 * Volatile because pool threads running listener callbacks and the caller's thread both read
	 * and change the step.
	 */
	private volatile TransStatus currentStep = TransStatus.PREPARED;
	private final TreeMap<TransStatus,StepCallback> stepHandlers = new TreeMap<>();
	/**
	 * Set only by code 3 at the waiting step; read by advanceStep to choose between going online
	 * and finishing.
	 */
	private boolean onlineFlag = false;


	/**
	 * When set, advanceStep skips the online, second-issuance and step-execution branches while
	 * currentStep's ordinal is at or below this step's ordinal, and finishes successfully instead.
	 */
	private TransStatus startStep = null;

	private EmvControllerListener listener;

	private Device device;

	private ContactEmvModule emvModule;

	/**
	 * 触点emv流程控制器，这个类不可以直接对外提供
	 *
	 * @param device
	 * @param listener
	 */
	EmvTransController2(Device device, EmvControllerListener listener) {
		this.listener = listener;
		this.device = device;
		// The cast requires the device's COMMON_EMV module to be a ContactEmvModule; any other
		// type throws ClassCastException here.
		this.emvModule = (ContactEmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
		initHandlers();
	}

	EmvTransController2(Device device, EmvControllerListener listener, TransStatus
			startStep) {
		this(device,listener);
		this.startStep = startStep;
		// initHandlers has already run through this(). Putting the same key replaces the entry, so
		// the map still holds one handler.
		initHandlers();
	}

	private String formatAmount(BigDecimal bigDecimal) {
		// Rounds to cents half-up, then converts to minor units. For example, 12.345 becomes 12.35
		// and then 1235, returned as "1235". The limit is the largest 12-digit value.
		long emvAmount = bigDecimal.setScale(2, RoundingMode.HALF_UP).multiply(new BigDecimal("100"))
				.toBigInteger().longValue();
		if (emvAmount > 999999999999L) {
			throw new IllegalArgumentException("amt out of range:" + emvAmount);
		}
		System.out.println("金额："+Long.toString(emvAmount));
		return Long.toString(emvAmount);
	}

	/**
	 * The waiting step chooses its successor from onlineFlag; every other step uses getNextState.
	 * Every exception, including those raised by the handler, ends in handleError.
	 */
	private void advanceStep(EmvTransInfo transInfo) {
		try {
			if(currentStep == null) {
				throw new EmvTransferException("current step should not be null!");
			}
			TransStatus nextStep;
			if (currentStep == TransStatus.ON_WAITING_TO_FINISHED){
				if (onlineFlag) {
					nextStep = TransStatus.ON_ONLINEREQUEST;
				} else
					nextStep = TransStatus.FINISHED;
			} else {
				nextStep = currentStep.getNextState();
			}
			if(nextStep == null) {
				throw new EmvTransferException("next step should not be null!");
			}
			// True when no start step is set, or when the flow is already past it.
			if (startStep == null || currentStep.ordinal() > startStep.ordinal()) {
				if (nextStep == TransStatus.ON_ONLINEREQUEST) {//初始流程完成
					moveToOnlineRequest(transInfo);
					return;
				}
				if(nextStep == TransStatus.ON_SECONDISSUANCE) {//二次分卡
					processSecondIssuance();
					return;
				}
				if (nextStep != TransStatus.FINISHED) {
					currentStep = nextStep;

					final StepCallback callback;
					// Only ON_WAITING_TO_FINISHED is executed. Any other next step falls out of
					// the switch and throws, which the catch reports.
					switch (currentStep) {
						case ON_WAITING_TO_FINISHED:
							//send
							this.request.setProcessingMode(6);
							// The module call and the handler's reaction both run on the thread
							// that called advanceStep.
							transInfo = emvModule.runTransaction(request);

							callback = stepHandlers.get(currentStep);
							if(callback == null) {
								throw new EmvTransferException("unknown error!,why callback is null!");
							}
							callback.onResult(transInfo);
							return;
					}
					throw new EmvTransferException("unknown step to execute:" + nextStep);
				}
			}
			// Reached when the next step is FINISHED, or while the flow is still at or before
			// startStep.
			finishWithCallback(true, transInfo);
		} catch (Exception e) { //交易执行异常
			handleError(e);
		}
	}

	/**
	 * The transaction is marked failed first. A failure while finishing is only logged, and the
	 * original exception is still reported in finally.
	 */
	private void handleError(Exception e) {
		try {
			finishEmv(false); //交易执行失败
		} catch (Exception e1) {
			logger.error("invoke emv finish command failed!", e1);
		} finally {
			notifyError(e);
		}
	}

	/**
	 * A second call returns early without touching the module, so the first result recorded is the
	 * one that stays.
	 */
	private void finishEmv(boolean result) { //记录交易的最终状态
		synchronized (currentStep) {
			if(currentStep ==TransStatus.FINISHED) {//已经被处理过的了，不需要再处理
				return;
			}
			currentStep = TransStatus.FINISHED;	//当前步骤
		}
		emvModule.setOnlineFlag(result);
	}

	/**
	 * onEmvFinished is queued even if finishEmv threw, in which case onError has already been
	 * queued by handleError.
	 */
	private void finishWithCallback(boolean result, EmvTransInfo transInfo) { //包装结束事件的回调
		try {
			finishEmv(result);
		} catch (Exception e) {
			handleError(e);
		} finally {
			notifyFinished(result, transInfo);
		}
	}

	/**
	 * Enum constants are compared by identity.
	 */
	private boolean containsModuleType(ModuleType[] supportedModules, ModuleType moduleType) {
		for (ModuleType moduleType0 : supportedModules) {
			if (moduleType == moduleType0) {
				return true;
			}
		}
		return false;
	}

	private void prepareTransParams(int transType, int cardType, BigDecimal amount, BigDecimal otherAmount,
									boolean supportForceOnline) { //初始化交易参数
		this.request = new AccountInfoPackage();
		CardReaderImpl cardRead = getCardReader();
		ModuleType[] cardsOpened = cardRead.getOpenedModules();
		if (cardsOpened == null) {
			throw new EmvTransferException("get last cardread state failed!");
		}
		// The module list is fetched again here rather than reusing cardsOpened. A swipe-only
		// session, with neither the IC nor the NC card module open, is refused.
		if (!containsModuleType(cardRead.getOpenedModules(), ModuleType.COMMON_ICCARD) && !containsModuleType(cardRead.getOpenedModules(), ModuleType.COMMON_NCCARD)) {
			throw new EmvTransferException("Magnetic card should not start an emv transfer flow!");
		}
		this.request.setTransactionType(transType);
        this.request.setCardType(cardType);
		if (amount != null) {
			this.request.setAmountAuthorized(formatAmount(amount));
		}
		if (otherAmount != null) {
			this.request.setAmountOther(formatAmount(otherAmount));
		}
		emvModule.getOnlinePinConfig();
		// Account type 1 marks forced online as supported; 0 marks it as not supported.
		this.request.setAccountType(supportForceOnline?0x1:0x0);
	}

	/**
	 * Going online is allowed only from the waiting step. Any other step throws before the
	 * listener is notified.
	 */
	private void moveToOnlineRequest(EmvTransInfo emvTransInfo) throws Exception {
		//preparing for callback
		synchronized (currentStep) {
			if (currentStep != TransStatus.ON_WAITING_TO_FINISHED) {
				throw new EmvTransferException("not accepted step:" + currentStep);
			}
			currentStep = TransStatus.ON_ONLINEREQUEST;
		}
		notifyRequestOnline(emvTransInfo);
	}

	/**
	 * Listener failures here are only logged, while the other notify methods route theirs to
	 * handleError.
	 */
	private void notifyError(final Exception error) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onError(EmvTransController2.this, error);
				} catch (Exception e) {
					logger.error("do listener onEmvError meeting error!", e);
				}
			}
		});
	}

	/**
	 * If the listener throws, handleError finds the step already FINISHED, skips the module call
	 * and queues onError.
	 */
	private void notifyFinished(final boolean result, final EmvTransInfo transInfo) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onEmvFinished(result, transInfo);
				} catch (Exception e) {
					handleError(e);
				}
			}
		});
	}

	private void initHandlers() {

		stepHandlers.put(TransStatus.ON_WAITING_TO_FINISHED, new WaitingStepHandler());
	}


	/**
	 * Marks the transaction failed, then asks the listener to retry the card another way.
	 */
	private void handleFallback(EmvTransInfo emvTransInfo) { //回退处理
		try {
			finishEmv(false);
		} catch (Exception e) {
			handleError(e);
		} finally {
			notifyFallback(emvTransInfo);
		}
	}

	/**
	 * Second issuance is accepted only after the online request step.
	 */
	private void processSecondIssuance() {
		//preparing for callback
		synchronized (currentStep) {
			if(currentStep != TransStatus.ON_ONLINEREQUEST) {
				throw new EmvTransferException("not accepted step:" + currentStep);
			}
			currentStep = TransStatus.ON_SECONDISSUANCE;
		}

		// 二次发卡写卡处理
		if(secondIssuanceRequest != null) {
			try {
				finishWithCallback(true, emvModule.runSecondIssuance(secondIssuanceRequest));
			} catch (Exception e) {
				handleError(e);
			}
		}
		throw new EmvTransferException("second issuance request should not be null!");
	}

	private void notifyFallback(final EmvTransInfo emvTransInfo) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onFallback(emvTransInfo);
				} catch (Exception e) {
					handleError(e);
				}
			}
		});
	}

	private CardReaderImpl getCardReader() {
		// The cast requires the COMMON_CARDREADER module to be a CardReaderImpl.
		return (CardReaderImpl) device.getStandardModule(ModuleType.COMMON_CARDREADER);
	}


	private void notifyRequestOnline(final EmvTransInfo emvTransInfo) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onRequestOnline(EmvTransController2.this, emvTransInfo); //开始处理联机交易
				} catch (Exception e) {
					handleError(e);
				}
			}
		});
	}

	protected void startTransaction(int transType, int cardtype, BigDecimal amount, BigDecimal otherAmount, boolean supportForceOnline) {
		prepareTransParams(transType, cardtype, amount, otherAmount, supportForceOnline);
		// The step starts at PREPARED, so this first advance takes getNextState's successor. There
		// is no card result yet, so null is passed.
		advanceStep((EmvTransInfo)null);
	}

    /**
     * <pre>
     *
     *
     * 取消EMV流程,终止IC卡交易.
     * </pre>
     */
	@Override
	public void cancelEmv() {
		// Makes the same module call that finishEmv(false) makes, but leaves currentStep
		// unchanged.
		emvModule.setOnlineFlag(false);
	}

    /**
     * <pre>
     *
     * 可用于流程交互过程中的用户选择，用户取消
     *
     * 取消EMV流程,终止IC卡交易
     * </pre>
     *
     *
     * @param transResult
     *            进行Emv流程后的交易结果标志，或用户是否选择流程继续
     */
	@Override
	public void cancelEmv(boolean transResult) {
		// Passes the caller's flag straight to the module, leaving currentStep unchanged.
		emvModule.setOnlineFlag(transResult);
	}

    /**
     * <pre>
     *
     * 读取EMV内核层卡片数据
     * </pre>
     *
     *
     * @param tagAll
     *            需要读取的卡片TLV值
     * @return 返回读取到的卡片信息
     */
	@Override
	public EmvCardInfo getCardInfo(Set<Integer> tagAll) {
		return emvModule.queryCardInfo(tagAll);
	}

    /**
     * <pre>
     *
     * 获取EMV内核层数据.
     * </pre>
     *
     *
     * @param tagAll
     *            需要读取的TLV,添加了需要读取的数据
     * @return 返回读取到的值
     */
	@Override
	public EmvTransInfo getTransferInfo(Set<Integer> tagAll) {
		return emvModule.queryTransInfo(tagAll);
	}

    /**
     * <pre>
     *
     *
     * 第二次分卡写卡
     * </pre>
     *
     *
     * @param request
     *            第二次分卡请求参数
     * @return 返回流程结果,如果成功则返回处理结果
     */
	@Override
	public EmvTransInfo secondIssuance(SecondIssuanceRequest request) {
		// Returns null if runSecondIssuance throws; otherwise it returns the module result even
		// after an error was reported.
		EmvTransInfo tranInfo = null;
		try{
			tranInfo = emvModule.runSecondIssuance(request);
			Integer processCode = tranInfo.getExecuteRslt();
			if (processCode == null) {
				throw new ProcessEmvStepException(-1, "processing meet unknown rslt: processCode == null");
			} else {
				// Code 1 finishes successfully, codes 2 and 4 finish unsuccessfully, and anything
				// else is reported as an error.
				switch (processCode) {
					case 1:
						finishWithCallback(true, tranInfo);
						break;
					case 2:
					case 4:
						finishWithCallback(false, tranInfo);
						break;
					default:
						throw new ProcessEmvStepException(processCode, "unknown processingCode:" + processCode
								+ ",currentStep:" + currentStep);

				}
			}
		}catch (Exception e) {
			handleError(e);
		}
		return tranInfo;
	}

    /**
     * 选择应用(用户自主选择应用)，暂不支持.
     *
     *
     * @param aid
     *            应用标识
     */
	@Override
	public void selectApplication(byte[] aid) {
		throw new UnsupportedOperationException("not support this application yet!");
	}

    /**
     * 发送PIN输入结果，暂不支持.
     *
     *
     * @param pinErrorCode
     *            PIN结果
     */
	@Override
	public void sendPinInputResult(byte[] pinErrorCode) {
		throw new UnsupportedOperationException("not support this application yet!");
	}

    /**
     * 开始EMV交易流程.
     *
     * @param transType
     *            交易类型
     * @param cardtype
     *            卡类型
     * @param amount
     *            交易金额
     * @param supportForceOnline
     *            是否支持强制联机
     */
	@Override
	public void startEmv(int transType, int cardtype, BigDecimal amount, boolean supportForceOnline) {
		startTransaction(transType, cardtype, amount, null, supportForceOnline);
	}

    /**
     * <pre>
     *
     * 开始EMV交易流程.
     * </pre>
     *
     *
     * @param amount
     *            交易金额
     * @param otherAmount
     *            其他金额，大于0时按交易类型4发起，否则按交易类型0发起
     * @param supportForceOnline
     *            是否支持强制联机
     */
	@Override
	public void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean supportForceOnline) {
		// compareTo ignores scale, so 0 and 0.00 both count as zero. An other amount of 0.50
		// starts type 4 and carries the other amount; null, zero or negative starts type 0 without
		// it. Both cases use card type 1.
		if (otherAmount != null && otherAmount.compareTo(new BigDecimal("0.00")) > 0) {
			startTransaction(4, 0x01, amount, otherAmount, supportForceOnline);
		} else {
			startTransaction(0, 0x01, amount, null, supportForceOnline);
		}
	}

    /**
     * <pre>
     *
     * 用于确认使用应用流程的确认，暂不支持
     * </pre>
     *
     *
     * @param flag
     */
	@Override
	public void transferConfirm(boolean flag) {

		throw new UnsupportedOperationException("not support this application yet!");
	}
}
