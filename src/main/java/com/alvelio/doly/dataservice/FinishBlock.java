/*
 * Abstract callback that registers each instance in a static map under a random ten-digit ID at
 * construction, so the ID can be passed around and the block fetched later. get removes the entry,
 * so each ID resolves once and a second get returns null. Subclasses implement execute with a
 * BLAction.
 */
package com.alvelio.doly.dataservice;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class FinishBlock {

    private String blockId;

    private static final Map<String, FinishBlock> BLOCKS = new HashMap<String, FinishBlock>();

    private static Random sBlockIdGenerator = new Random();

    private static int BLOCKID_LENGTH = 10;
    private static String[] BLOCKID_TABLE = "0,1,2,3,4,5,6,7,8,9".split(",");

    /**
     * Draws IDs until an unused one is found; the class lock, the same one the static synchronized
     * get uses, keeps the check and put atomic.
     */
    public FinishBlock() {
        synchronized (FinishBlock.class) {
            while(true) {
                this.blockId = generateBlockId();
                if (!BLOCKS.containsKey(this.blockId)) {
                    BLOCKS.put(this.blockId, this);
                    break;
                }
            }
        }
    }

    public abstract void execute(BLAction act) throws DataServiceException ;

    /**
     * Each of the 10 positions takes one digit, e.g. "0482913375"; leading zeros survive because
     * the result is a String.
     */
    private String generateBlockId() {
        StringBuilder sb = new StringBuilder(BLOCKID_LENGTH);
        for (int i = 0; i < BLOCKID_LENGTH; i++) {
            int idx = sBlockIdGenerator.nextInt(BLOCKID_TABLE.length);
            String str = BLOCKID_TABLE[idx];
            sb.append(str);
        }
        return sb.toString();
    }

    public static synchronized FinishBlock get(String blockId) {
        return BLOCKS.remove(blockId);
    }

    public String getBlockId() {
        return blockId;
    }
}
