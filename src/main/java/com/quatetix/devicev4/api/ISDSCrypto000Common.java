package com.quatetix.devicev4.api;

import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.DeviceRunStatus;

import java.util.List;
import java.util.Map;

/**
 * Device-wide operations shared by all algorithm interfaces. Most methods come in pairs: one form
 * takes no HSM name, and the other takes hsmName, the ID of one HSM as listed by getHsmList.
 * addHsm and setHsm take a whole HSMInfo, while delHsm and setHsmMaintenance address an HSM by
 * integer index instead of by name, so callers must not mix the two kinds of identifier. In
 * getKeyStatus and isKeyExisting, keyType uses the codes given on getKeyStatus: 1 RSA, 2 SM2
 * public, 3 SM2 private. The file methods address HSM storage by fileName, with startIndex and
 * count or plainText selecting the byte range. setHsmStateListener takes sleepTime in
 * milliseconds. setLog takes the open flag, path, size and validity together in one call.
 */
public abstract interface ISDSCrypto000Common {
	
	/**获取配置对象
	 * @return
	 */
	public abstract Config 	getConfig();
	
	/**获取当前连接中的所有HSM设备的HSM Info信息列表
	 * @return
	 * @throws CryptoException
	 */
	public abstract List<HSMInfo> getHsmInfoList() throws CryptoException;
	
	/**获取当前连接的HSM设备名称列表
	 * @return
	 * @throws CryptoException
	 */
	public abstract List<String> getHsmList() throws CryptoException;
	/**增加一个HSM到连接池
	 * @param hsmInfo
	 * @throws CryptoException
	 */
	public abstract void addHsm(HSMInfo hsmInfo) throws CryptoException;
	/**修改HSM信息
	 * @param hsmInfo
	 * @throws CryptoException
	 */
	public abstract void setHsm(HSMInfo hsmInfo) throws CryptoException;
	/**从连接池中删除一个HSM
	 * @param hsmIndex
	 * @throws CryptoException
	 */
	public abstract void delHsm(int hsmIndex) throws CryptoException;
	
	/**设置该HSM进入和退出维护模式
	 * @param hsmIndex
	 * @param enable
	 * @throws CryptoException
	 */
	public abstract void setHsmMaintenance(int hsmIndex, boolean enable) throws CryptoException;
	
	/**设置日志记录状态
	 * @param openFlag
	 * @param filePath
	 * @param fileSize
	 * @param validity
	 * @throws CryptoException
	 */
	public abstract void setLog(int openFlag, String filePath, int fileSize, int validity)throws CryptoException;
	
	/**设置连接时通信包的最大长度
	 * @param lenth
	 * @throws CryptoException
	 */
	public abstract void setPackageSize(int lenth) throws CryptoException;
	
	/**获取HSM设备的信息
	 * @return
	 * @throws CryptoException
	 */
	public abstract DeviceInfo getDeviceInfo() throws CryptoException;
	
	/**获取指定HSM设备的HSM信息
	 * @param hsmName
	 * 			HSM的ID
	 * @return
	 * @throws CryptoException
	 */
	public abstract DeviceInfo getDeviceInfo(String hsmName) throws CryptoException;
	
	/**获取HSM设备的运行情况
	 * @return
	 * @throws CryptoException
	 */
	public abstract DeviceRunStatus getDeviceRunStatus() throws CryptoException;
	
	/**获取HSM设备状态信息
	 * @return
	 * @throws CryptoException
	 */
	public abstract Map<String, HSMStatus> getDeviceStatus() throws CryptoException;
	
	/**设置获取HSM状态的线程消息监听
	 * @param hsmStateLisenter
	 * @param sleepTime
	 *            ，ms
	 */
	public abstract void setHsmStateListener(HSMStateListener hsmStateLisenter, int sleepTime);
	
	/**获取指定类型密钥可用的序号，keyType：1，RSA； 2：SM2公钥； 3：SM2私钥
	 * @param keyType
	 *            密钥类型
	 * @return keyLength为0时,不存在该密钥
	 * @throws CryptoException
	 */
	public abstract int[] getKeyStatus(int keyType) throws CryptoException;
	
	/**获取指定类型密钥可用的序号，keyType：1，RSA； 2：SM2公钥； 3：SM2私钥
	 * @param keyType
	 *            密钥类型
	 * @param hsmName
	 *            HSM的ID
	 * @return
	 * @throws CryptoException
	 */
	public abstract int[] getKeyStatus(int keyType, String hsmName) throws CryptoException;
	
	/**判断指定类型、指定序号的密钥是否可用
	 * @param keyType
	 *            密钥类型
	 * @param keyIndex
	 *            密钥序号
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean isKeyExisting(int keyType, int keyIndex) throws CryptoException;
	
	/**判断指定类型、指定序号的密钥是否可用
	 * @param keyType
	 *            密钥类型
	 * @param keyIndex
	 *            密钥序号
	 * @param hsmName
	 *            HSM的ID
	 * @return
	 * @throws CryptoException
	 */
	public abstract boolean isKeyExisting(int keyType, int keyIndex, String hsmName) throws CryptoException;
	
	/**生成随机数
	 * @param length
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] generateRandom(int length) throws CryptoException;
	
	/**
	 * 生成随机数
	 * @param length
	 *            生成随机数长度
	 * @param hsmName
	 *            HSM的ID
	 * @return 随机数结果
	 * @throws CryptoException
	 */
	public abstract byte[] generateRandom(int length, String hsmName) throws CryptoException;
	
	/** 在HSM上创建一个受保护空间文件
	 * @param fileName
	 * @param memorySize
	 * @return
	 * @throws CryptoException
	 */
	public abstract int hsmCreateFile(String fileName, int memorySize)throws CryptoException;
	
	/** 读取HSM上创建的文件内容
	 * @param fileName
	 * @param startIndex
	 * @param count
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] hsmReadFile(String fileName, int startIndex, int count)throws CryptoException;
	
	/** 将原始明文数据写入HSM上创建的文件
	 * @param fileName
	 * @param startIndex
	 * @param plainText
	 * @return
	 * @throws CryptoException
	 */
	public abstract int hsmWriteFile(String fileName, int startIndex, byte[] plainText)throws CryptoException;
	
	/** 删除HSM上创建的文件
	 * @param fileName
	 * @return
	 * @throws CryptoException
	 */
	public abstract int hsmDeleteFile(String fileName) throws CryptoException;
	
	/** 获取服务器证书/根证书
	 * @param alias
	 * @param isServerCert
	 * @return
	 * @throws CryptoException
	 */
	public abstract byte[] getCertificate(String alias, boolean isServerCert)throws CryptoException;
}
