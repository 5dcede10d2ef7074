/*
 * Encrypts or decrypts a batch of 1 to 16 byte arrays, using either a raw key or a key chosen by
 * index. Each batch method checks the list sizes, asks SymmetryUtil whether the algorithm takes an
 * IV, then calls the single-item overload of the same name once per element and collects the
 * results in input order. The raw-key methods also check the key and the algorithm id before any
 * item is processed.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.GBAlgorithmID_SGD;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.util.HashUtil;
import com.quatetix.devicev4.util.SymmetryUtil;
import com.quatetix.devicev4.util.encoders.Base64;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CMDCrypto extends AbstractCrypto {
	private int packageSize = 8000;
    private HSMCmd hsmCmd;

    /**
     * Encrypts every element with the same raw key, and for IV algorithms uses IV i for input i.
     * For example, three inputs need exactly three IVs, and two IVs are refused before anything is
     * encrypted.
     */
    @Override
    public List<byte[]> encrypt(int algId, byte[] key, List<byte[]> ivList, List<byte[]> inputList)
            throws CryptoException {
        // checkArgument receives the failing condition with its message, so a null, empty or
        // over-16 list is refused. The null test comes first, so size() is never called on null.
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        checkArgument(key, 1, null, "key should not be empty");
        // "%08x" prints the id as eight hex digits, so 0x401 shows as 00000401.
        checkArgument(!SymmetryUtil.isRightAlg(algId), "Illegal algId:%08x", algId);
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        // Because of the needIv guard, the IV checks are skipped for algorithms that take no IV,
        // even if the caller passes a list.
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        // This comparison dereferences ivList, so it relies on the previous check having already
        // refused a null list when an IV is needed.
        checkArgument(needIv && ivList.size() != inputList.size(), "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<byte[]>(inputList.size());
        for (int index=0;index<inputList.size();index++) {
            // Without an IV, the per-item call gets null instead of an ivList entry, so ivList may
            // itself be null.
            byte[] out = encrypt(algId, key, needIv?ivList.get(index):null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    
    /**
     * Decrypts every element with the same raw key under the same checks as the raw-key encrypt,
     * pairing input i with IV i.
     */
    @Override
    public List<byte[]> decrypt(int algId, byte[] key, List<byte[]> ivList, List<byte[]> inputList)
            throws CryptoException {
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        checkArgument(key, 1, null, "key should not be empty");
        checkArgument(!SymmetryUtil.isRightAlg(algId), "Illegal algId:%08x", algId);
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        checkArgument(needIv && ivList.size() != inputList.size(), "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<byte[]>(inputList.size());
        for (int index=0;index<inputList.size();index++) {
            byte[] out = decrypt(algId, key, needIv?ivList.get(index):null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    /**
     * Encrypts by key index. Only the list sizes and IV pairing are checked here before each item
     * goes to the index-based overload.
     */
    @Override
    public List<byte[]> encrypt(int algId, int keyIndex, List<byte[]> ivList, List<byte[]> inputList)
            throws CryptoException {
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        checkArgument(needIv && ivList.size() != inputList.size(), "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<byte[]>(inputList.size());
        for (int index=0;index<inputList.size();index++) {
            byte[] out = encrypt(algId, keyIndex, needIv?ivList.get(index):null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    /**
     * Decrypts by key index, returning one result per input in the same order, with the same size
     * and IV checks as the index-based encrypt.
     */
    @Override
    public List<byte[]> decrypt(int algId, int keyIndex, List<byte[]> ivList, List<byte[]> inputList)
            throws CryptoException {
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        checkArgument(needIv && ivList.size() != inputList.size(), "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<byte[]>(inputList.size());
        for (int index=0;index<inputList.size();index++) {
            byte[] out = decrypt(algId, keyIndex, needIv?ivList.get(index):null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }
}
