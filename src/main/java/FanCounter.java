/*
 * Scores a won hand. The constructor stores the winner's seat, action type, opponent and winning
 * tile in static fields and clears FAN_COUNTS. countFans then fills FAN_COUNTS from
 * CardGameThread's player state and ends by calling applyScores, which turns the counts into score
 * changes and adds them to every seat's score. All working state is static and shared, so a new
 * FanCounter must be built before each countFans call. Hand-shape fans come from buildTileList
 * (hand, meld tiles and winning tile) and from analyzeHand, which splits the concealed hand into a
 * pair, triplets and runs by greedy forward and reverse passes. describeFans and printFans read
 * the same counts afterwards.
 */
import java.util.Vector;

public class FanCounter implements Agent {
	// 台数種類のインデックス
	public final static int DEALER = 0; // 莊家
	public final static int SELF_DRAW = 1; // 自摸
	public final static int CONCEALED = 2; // 門清
	public final static int CONCEALED_SELF_DRAW = 3; // 門清自摸
	public final static int HEAVENLY_HAND = 4; // 天胡
	public final static int EARTHLY_HAND = 5; // 地胡
	public final static int HUMAN_HAND = 6; // 人胡
	public final static int BIG_FOUR_WINDS = 7; // 大四喜
	public final static int SMALL_FOUR_WINDS = 8; // 小四喜
	public final static int BIG_THREE_DRAGONS = 9; // 大三元
	public final static int SMALL_THREE_DRAGONS = 10; // 小三元
	public final static int FIVE_CONCEALED_TRIPLETS = 11; // 五暗刻
	public final static int FOUR_CONCEALED_TRIPLETS = 12; // 四暗刻
	public final static int THREE_CONCEALED_TRIPLETS = 13; // 三暗刻
	public final static int ALL_HONORS = 14; // 字一色
	public final static int FULL_FLUSH = 15; // 清一色
	public final static int HALF_FLUSH = 16; // 混一色
	public final static int ALL_TRIPLETS = 17; // 踫踫胡
	public final static int ALL_SEQUENCES = 18; // 大平胡
	public final static int FULLY_CALLED = 19; // 全求人
	public final static int ROBBING_KONG = 20; // 搶杠胡
	public final static int LAST_TILE_WIN = 21; // 海底撈月
	public final static int LAST_DISCARD_WIN = 22; // 海底摸魚
	public final static int FLOWER_KONG = 23; // 花杠
	public final static int DRAGON_TILES = 24; // 三元牌カウント
	public final static int FLOWER_TILE = 25; // 花牌カウント
	public final static int ROUND_WIND = 26; // 圈風
	public final static int SEAT_WIND = 27; // 門風
	public final static int SEVEN_STEALS_ONE = 28; // 七搶一
	public final static int EIGHT_IMMORTALS = 29; // 八仙過海
	public final static int KONG_BLOSSOM = 30; // 杠上開花
	public final static int CONSECUTIVE_DEALER = 31; // 連莊
	// ファン点数の設定
	public final static int FAN_POINTS[] = { 1, // 莊家
			1, // 自摸
			1, // 門清
			3, // 門清自摸
			24, // 天胡
			16, // 地胡
			8, // 人胡
			16, // 大四喜
			8, // 小四喜
			8, // 大三元
			4, // 小三元
			8, // 五暗刻
			5, // 四暗刻
			2, // 三暗刻
			12, // 字一色
			8, // 清一色
			4, // 混一色
			4, // 踫踫胡
			4, // 大平胡
			2, // 全求人
			1, // 搶杠胡
			1, // 海底撈月
			1, // 海底摸魚
			1, // 花杠
			1, // 三元牌
			1, // 花
			1, // 圈風
			1, // 門風
			8, // 七搶一
			8, // 八仙過海
			1, // 杠上開花
			2 // 連莊
	};
	/**
	 * FAN_POINTS, FAN_NAMES and FAN_COUNTS each hold 32 entries indexed by the constants above, so
	 * a new fan needs a constant and an entry at the same position in all three arrays.
	 */
	public final static String FAN_NAMES[] = { "\u838a\u5bb6", "\u81ea\u6478", "\u9580\u6e05",
			"\u9580\u6e05\u81ea\u6478", "\u5929\u80e1", "\u5730\u80e1", "\u4eba\u80e1", "\u5927\u56db\u559c",
			"\u5c0f\u56db\u559c", "\u5927\u4e09\u5143", "\u5c0f\u4e09\u5143", "\u4e94\u6697\u523b",
			"\u56db\u6697\u523b", "\u4e09\u6697\u523b", "\u5b57\u4e00\u8272", "\u6e05\u4e00\u8272",
			"\u6df7\u4e00\u8272", "\u8e2b\u8e2b\u80e1", "\u5927\u5e73\u80e1", "\u5168\u6c42\u4eba",
			"\u6436\u6760\u80e1", "\u6d77\u5e95\u6488\u6708", "\u6d77\u5e95\u6478\u9b5a", "\u82b1\u6760",
			"\u4e09\u5143\u724c", "\u82b1", "\u5708\u98a8", "\u9580\u98a8", "\u4e03\u6436\u4e00",
			"\u516b\u4ed9\u904e\u6d77", "\u6760\u4e0a\u958b\u82b1 ", "\u9023\u838a" };
	/**
	 * Holds how many times each fan applies. Most entries are 0 or 1, but CONSECUTIVE_DEALER holds
	 * dealerRepeats, FLOWER_KONG can be 2, and DRAGON_TILES and FLOWER_TILE count matches one by
	 * one.
	 */
	public final static int FAN_COUNTS[] = new int[32];
	// 局面情報
	private static int seat; // 自分の家（座位）
	public static int actionType; // 行動種類
	public static int opponentSeat; // 相手プレーヤー
	private static Tile extraTile; // 和了牌
	/**
	 * Set as a side effect of removeTwoOfRank and read by matchMelds and matchMeldsReverse right
	 * after their pair search.
	 */
	private static Tile pivotTile; // 融入の際の雀頭枢軸
	private static boolean extraInPair = false; // 和了牌が雀頭になるか
	private static boolean extraInRun = false; // 和了牌が順子に使われるか
	/**
	 * Index 0 holds matchMelds results and index 1 holds matchMeldsReverse results; analyzeHand
	 * copies one side into extraInPair, extraInRun, tripletCount and runCount.
	 */
	private static boolean pairFlags[] = new boolean[2]; // マッチングごとの和了牌が雀頭になるか
	private static boolean runUsed[] = new boolean[2]; // マッチングごとの和了牌が順子に使われるか
	private static int tripletCount; // 刻子
	private static int runCount; // 順子
	private static int tripletsPerPass[] = new int[2]; // マッチングごとの刻子
	private static int runsPerPass[] = new int[2]; // マッチングごとの順子
	// 自分が勝った時のスコア計算
	public static boolean isHuman = false; // 人間が獲得した時
	public static int totalFan = 0; // 番数合計
	public static int fanTypeCount = 0; // 番種カウント
	public static int baseScore = 50; // 底台（基準点）
	public static int pointsPerFan = 20; // １台ごとの点数
	// 手の内部フラグ
	private static boolean[] handFlags = new boolean[5]; // 万、筒、索、字、花

	// コンストラクタ
	public FanCounter(boolean human, int selfSeat, int action,
			int opponent, Tile winningTile) {
		isHuman = human;
		seat = selfSeat; // 自分
		actionType = action;
		opponentSeat = opponent;
		extraTile = winningTile;
		// fanTypeCount and totalFan are cleared only here, and sumFanPoints adds to fanTypeCount,
		// so each scoring needs a fresh FanCounter.
		fanTypeCount = 0;
		totalFan = 0;
		// カウントのリセット
		int length = FAN_NAMES.length;
		for (int i = 0; i < length; i++) {
			FAN_COUNTS[i] = 0;
		}
	}

	// ファンチェック
	public static void countFans() {
		// 莊家と連莊
		if (seat == CardGameThread.dealerSeat
				|| opponentSeat == CardGameThread.dealerSeat) {
			// The dealer fan and the consecutive-dealer fan exclude each other. With dealerRepeats
			// 2 the consecutive fan counts 2 × 2 points and the dealer's 1 is dropped.
			if (CardGameThread.dealerRepeats == 0) {
				FAN_COUNTS[DEALER] = 1;
			} else if (CardGameThread.dealerRepeats > 0) {
				FAN_COUNTS[CONSECUTIVE_DEALER] = CardGameThread.dealerRepeats;
				FAN_COUNTS[DEALER] = 0;
			}
		}
		// The fans from here to the flower check read the winner's own hand, melds and exposed
		// tiles. When isHuman is false, only the dealer fans above and the action-type fans after
		// this block are counted.
		if (isHuman) { // 手牌の役を判定する
			int fixedMeldsCount = CardGameThread.players[seat].melds.size();
			int humanHandSize = CardGameThread.players[seat].hand.size();
			int numFlowers = CardGameThread.players[seat].exposed.size();

			// 自摸と搶杠胡
			if (actionType == 2) {
				FAN_COUNTS[SELF_DRAW] = 1;
			} else if (actionType == 3) {
				FAN_COUNTS[ROBBING_KONG] = 1;
			}

			// 門清
			if (fixedMeldsCount == 0) {
				FAN_COUNTS[CONCEALED] = 1;
			}
			// 門清自摸
			if (FAN_COUNTS[SELF_DRAW] == 1 && FAN_COUNTS[CONCEALED] == 1) {
				FAN_COUNTS[CONCEALED_SELF_DRAW] = 1;
				FAN_COUNTS[SELF_DRAW] = 0;
				FAN_COUNTS[CONCEALED] = 0;
			}
			// 杠上開花
			if (CardGameThread.players[seat].claimPending
					|| CardGameThread.players[seat].exposedThisTurn) {
				FAN_COUNTS[KONG_BLOSSOM] = 1;
			}
			// 天胡と地胡と人胡
			if (CardGameThread.players[seat].discardPending == false) {
				if (seat == CardGameThread.dealerSeat) {
					FAN_COUNTS[HEAVENLY_HAND] = 1;
					FAN_COUNTS[CONCEALED_SELF_DRAW] = 0;
					FAN_COUNTS[DEALER] = 0;
					FAN_COUNTS[SELF_DRAW] = 0;
					FAN_COUNTS[CONCEALED] = 0;
				} else if (fixedMeldsCount == 0) {
					if (actionType == 2
							|| actionType == 4) {
						FAN_COUNTS[EARTHLY_HAND] = 1;
						FAN_COUNTS[CONCEALED_SELF_DRAW] = 0;
						FAN_COUNTS[SELF_DRAW] = 0;
						FAN_COUNTS[CONCEALED] = 0;
					} else {
						FAN_COUNTS[HUMAN_HAND] = 1;
						FAN_COUNTS[CONCEALED] = 0;
					}
				}
			}
			// 海底撈月と海底摸魚
			if (CardGameThread.remainingTiles() == 0) {
				if (actionType == 1) {
					FAN_COUNTS[LAST_DISCARD_WIN] = 1;
				} else if (actionType == 2) {
					FAN_COUNTS[LAST_TILE_WIN] = 1;
				} 
			}
			// 全求人
			if (humanHandSize == 1
					&& CardGameThread.players[seat].concealedKongCount == 0) {
				if ((actionType == 1)
						|| (actionType == 3)
						|| (actionType == 5)) {
					FAN_COUNTS[FULLY_CALLED] = 1;
				}
			}

			// handFlags must be rebuilt from this tileList before countSuits and hasNoHonors run,
			// because both read only the static field.
			ObjectList tileList = buildTileList();
			handFlags = buildHandFlags(tileList);
			int flagCount = countSuits();
			boolean noHonors = hasNoHonors();

			// 清一色と混一色と字一色
			if (flagCount == 1) {
				if (!noHonors)
					FAN_COUNTS[HALF_FLUSH] = 1;
				else
					FAN_COUNTS[FULL_FLUSH] = 1;
			} else if (flagCount == 0) {
				FAN_COUNTS[ALL_HONORS] = 1;
			}
			// 大四喜と小四喜
			int windCount = countWindTiles(tileList);
			// Each meld adds three tiles to tileList. Eleven wind tiles is three wind triplets
			// plus a wind pair (3 + 3 + 3 + 2), and twelve is four triplets.
			if (windCount == 11)
				FAN_COUNTS[SMALL_FOUR_WINDS] = 1;
			else if (windCount == 12)
				FAN_COUNTS[BIG_FOUR_WINDS] = 1;
			// Winds are kind 4 ranks 1 to 4, so the 0-to-3 values of windRound and seatWinds are
			// shifted by one. BIG_FOUR_WINDS already covers both of these fans, so they are
			// skipped then.
			if (FAN_COUNTS[BIG_FOUR_WINDS] == 0) {
				boolean roundWind = hasThreeTiles(
						tileList, 4, CardGameThread.windRound + 1);
				boolean seatWind = hasThreeTiles(tileList, 4,
						CardGameThread.seatWinds[seat] + 1);
				if (roundWind)
					FAN_COUNTS[ROUND_WIND] = 1;
				if (seatWind)
					FAN_COUNTS[SEAT_WIND] = 1;
			}
			// 大三元と小三元と三元牌
			int dragonCount = countDragonTiles(tileList);
			// Dragons are kind 4 ranks 5 to 7. Eight dragon tiles is two triplets and a pair, nine
			// is three triplets; otherwise each dragon with at least three copies adds one
			// DRAGON_TILES.
			if (dragonCount == 8) {
				FAN_COUNTS[SMALL_THREE_DRAGONS] = 1;
			} else if (dragonCount == 9) {
				FAN_COUNTS[BIG_THREE_DRAGONS] = 1;
			} else {
				if (hasThreeTiles(tileList, 4, 5))
					FAN_COUNTS[DRAGON_TILES] += 1;
				if (hasThreeTiles(tileList, 4, 6))
					FAN_COUNTS[DRAGON_TILES] += 1;
				if (hasThreeTiles(tileList, 4, 7))
					FAN_COUNTS[DRAGON_TILES] += 1;
			}
			// 五暗刻と四暗刻と三暗刻
			// 初期化処理
			tripletCount = 0;
			runCount = 0;
			extraInPair = false;
			extraInRun = false;
			for (int i = 0; i < 2; i++) {
				tripletsPerPass[i] = 0;
				runsPerPass[i] = 0;
				pairFlags[i] = false;
				runUsed[i] = false;
			}
			// 手牌解析
			analyzeHand();
			// Kongs count as triplets. One is subtracted when discardCompletesTriplet reports that
			// the winning tile, taken from another player, completed a triplet.
			int tripletAll = tripletCount
					+ CardGameThread.players[seat].concealedKongCount
					- (discardCompletesTriplet() ? 1 : 0);
			// Five concealed triplets replaces both concealed fans. On action 2 it restores plain
			// SELF_DRAW, which the CONCEALED_SELF_DRAW merge had cleared; a self-drawn
			// five-triplet hand thus scores 8 + 1 instead of 3.
			if (tripletAll == 5) {
				FAN_COUNTS[FIVE_CONCEALED_TRIPLETS] = 1;
				FAN_COUNTS[CONCEALED] = 0;
				FAN_COUNTS[CONCEALED_SELF_DRAW] = 0;
				if (actionType == 2) {
					FAN_COUNTS[SELF_DRAW] = 1;
				}
			} else if (tripletAll == 4) {
				FAN_COUNTS[FOUR_CONCEALED_TRIPLETS] = 1;
			} else if (tripletAll == 3) {
				FAN_COUNTS[THREE_CONCEALED_TRIPLETS] = 1;
			}
			// 大平胡
			if (runCount
					+ CardGameThread.players[seat].chowCount == 5
					&& noHonors
					&& numFlowers == 0
					&& (actionType == 1 || actionType == 3 || actionType == 5)
					&& isWaitingTile(extraTile)) {
				FAN_COUNTS[ALL_SEQUENCES] = 1;
			}
			// 踫踫胡
			if (runCount
					+ CardGameThread.players[seat].chowCount == 0
					&& FAN_COUNTS[ALL_HONORS] == 0
					&& FAN_COUNTS[FIVE_CONCEALED_TRIPLETS] == 0) {
				FAN_COUNTS[ALL_TRIPLETS] = 1;
			}
			// 花杠と花
			if (actionType != 5 && actionType != 6
					&& actionType != 4) {
				if (numFlowers == 8) {
					FAN_COUNTS[FLOWER_KONG] = 2;
				} else if (numFlowers > 0) {
					if (hasFourOfSuit(CardGameThread.players[seat].exposed)) {
						FAN_COUNTS[FLOWER_KONG] = 1;
					}
					for (int i = 0; i < numFlowers; i++) {
						// Flower numbers 137 to 144 map through (number - 137) % 4 to 0 to 3, so
						// each seat wind matches two flowers; seat wind 1, for example, matches
						// 138 and 142.
						if (((((Tile) CardGameThread.players[seat].exposed
								.elementAt(i)).number - 137) % 4) == CardGameThread.seatWinds[seat]) {
							FAN_COUNTS[FLOWER_TILE]++;
						}
					}
				}
			}
		}
		// 七搶一と八仙過海
		if (actionType == 5 || actionType == 6)
			FAN_COUNTS[SEVEN_STEALS_ONE] = 1;
		else if (actionType == 4)
			FAN_COUNTS[EIGHT_IMMORTALS] = 1;
		applyScores();
	}

	// 手牌の種类を解析する辅助メソド
	private static boolean[] buildHandFlags(ObjectList tileList) {
		boolean[] flags = new boolean[5];

		for (int i = 0; i < tileList.size(); i++) {
			Tile tile = (Tile) tileList.elementAt(i);
			switch (tile.kind) {
			case 1:
				flags[0] = true;
				break;
			case 2:
				flags[1] = true;
				break;
			case 3:
				flags[2] = true;
				break;
			default:
				if (tile.rank < 5) {
					flags[3] = true;
				} else {
					flags[4] = true;
				}
			}
		}
		return flags;
	}

	// 補助メソド：花の色の枚数をチェック
	private static boolean hasFourOfSuit(ObjectList flowerTiles) {
		int suit1Count = 0, suit2Count = 0;
		for (int i = 0; i < flowerTiles.size(); i++) {
			if (((Tile) flowerTiles.elementAt(i)).number < 141)
				suit1Count++;
			else
				suit2Count++;
		}
		return suit1Count == 4 || suit2Count == 4;
	}

	// 補助メソド：么牌（端牌）がないかチェック
	private static boolean hasNoTerminals(ObjectList tileList) {
		for (int i = 0; i < tileList.size(); i++) {
			Tile tile = (Tile) tileList.elementAt(i);
			if (tile.rank == 1 || tile.rank == 9)
				return false;
		}
		return true;
	}

	// 補助メソド：指定った牌が存在するか分析
	private static boolean containsTile(ObjectList tileList, int kind,
			int rank) {
		for (int i = 0; i < tileList.size(); i++) {
			Tile tile = (Tile) tileList.elementAt(i);
			if (tile.kind == kind && tile.rank == rank)
				return true;
		}
		return false;
	}

	// 補助メソド：指定った牌の枚数をチェック
	private static boolean hasThreeTiles(ObjectList tileList, int kind,
			int rank) {
		int count = 0;
		for (int i = 0; i < tileList.size(); i++) {
			Tile tile = (Tile) tileList.elementAt(i);
			if (tile.kind == kind && tile.rank == rank)
				count++;
			if (count >= 3)
				return true;
		}
		return false;
	}

	// 補助メソド：万、筒、索の系列を計算
	private static int countSuits() {
		return (handFlags[0] ? 1 : 0) + (handFlags[1] ? 1 : 0)
				+ (handFlags[2] ? 1 : 0);
	}

	// 補助メソド：指定牌の枚数をチェック
	private static int countRank(ObjectList tileList, int rank) {
		int count = 0;
		for (int i = 0; i < tileList.size(); i++) {
			if (((Tile) tileList.elementAt(i)).rank == rank)
				count++;
		}
		return count;
	}

	// 補助メソド：風牌の枚数をチェック
	private static int countWindTiles(ObjectList tileList) {
		int count = 0;
		for (int i = 0; i < tileList.size(); i++) {
			Tile tile = (Tile) tileList.elementAt(i);
			if (tile.category > 3 && tile.rank < 5)
				count++;
		}
		return count;
	}

	// 補助メソド：三元牌の枚数をチェック
	private static int countTriplets(ObjectList
			tileList, ObjectList oppList, ObjectList selfList) {
		int count = countExposedKongs(oppList) + countExposedKongs(selfList);
		for (int i = 0; i < tileList.size(); i++) {
			Tile tile = (Tile) tileList.elementAt(i);
			if (tile.kind == 4 && tile.rank >= 5)
				count++;
		}
		return count;
	}

	// 補助メソド：三元牌の枚数をチェック
	private static int countDragonTiles(ObjectList
			tileList) {
		int count = 0;
		for (int i = 0; i < tileList.size(); i++) {
			Tile tile = (Tile) tileList.elementAt(i);
			if (tile.kind == 4 && tile.rank >= 5)
				count++;
		}
		return count;
	}

	// 補助メソド：指定の数字の牌を2枚除き、2枚目を雀頭枢軸にする
	private static ObjectList removeTwoOfRank(ObjectList tileList,
			int rank) {
		ObjectList result = new ObjectList();
		int foundCount = 0;
		for (int i = 0; i < tileList.size(); i++) {
			Tile tile = (Tile) tileList.elementAt(i);
			if ((foundCount < 2) && (tile.rank == rank)) {
				foundCount++;
				if (foundCount == 2)
					pivotTile = tile;
			} else {
				result.addElement(tile);
			}
		}
		return result;
	}

	// 補助メソド：各系列の枚数をチェック
	private static int[] countByType(ObjectList tileList) {
		int[] tileCounts = new int[27];
		for (int i = 0; i < tileList.size(); i++) {
			Tile tile = (Tile) tileList.elementAt(i);
			if (tile.kind <= 3) {
				tileCounts[tile.typeIndex]++;
			}
		}
		return tileCounts;
	}

	// 補助メソド：風牌1枚ごとに3を加算
	private static int countConcealedKongs(ObjectList list) {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			Tile tile = (Tile) list.elementAt(i);
			if (tile.kind == 4 && tile.rank < 5) {
				count += 3;
			}
		}
		return count;
	}

	// 補助メソド：三元牌1枚ごとに3を加算
	private static int countExposedKongs(ObjectList list) {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			Tile tile = (Tile) list.elementAt(i);
			if (tile.kind == 4 && tile.rank >= 5) {
				count += 3;
			}
		}
		return count;
	}

	// 補助メソド：字牌も花牌もない場合
	private static boolean hasNoHonors() {
		return (!handFlags[3] && !handFlags[4]);
	}

	// 手牌と副露の牌リストを作る
	private static ObjectList buildTileList() {
		ObjectList tileList = CardGameThread.players[seat].hand.copy();
		int numFixedMelds = CardGameThread.players[seat].melds.size();

		for (int i = 0; i < numFixedMelds; i++) {
			ObjectList meld = (ObjectList) CardGameThread.players[seat].melds
					.elementAt(i);
			tileList.addElement(meld.elementAt(0));
			tileList.addElement(meld.elementAt(1));
			tileList.addElement(meld.elementAt(2));
		}
		// The winning tile is added only when the count is 3n + 1. For example, 16 tiles become
		// 17, and a list that already reaches 3n + 2 is left unchanged.
		if (extraTile != null
				&& (tileList.size() % 3 == 1)) {
			tileList.addElement(extraTile);
		}

		CardGameThread.sortHand(tileList);

		if (tileList.size() != (CardGameThread.handSize + 1)) {
			int handSize = CardGameThread.players[seat].hand.size();
			@SuppressWarnings("unused")
			Tile debugTile;
			for (int i = 0; i < handSize; i++) {
				debugTile = (Tile) CardGameThread.players[seat].hand.elementAt(i);
			}
		}

		return tileList;
	}

	// 整理
	@SuppressWarnings("unused")
	private static int settleTiles(ObjectList tileList) {
		CardGameThread.sortHand(tileList);
		int extraSets = 0;
		boolean settled = false;
		while (!settled) {
			Vector before = tileList;
			tileList = CardGameThread.removeFirstMeld(tileList);
			if (tileList.size() == before.size()) {
				settled = true;
			}
		}
		int total = extraSets + CardGameThread.players[seat].concealedKongCount;
		return total;
	}

	// 手牌分析
	public static void analyzeHand() {
		@SuppressWarnings("unused")
		ObjectList pairCandidates = new ObjectList();
		ObjectList tiles = CardGameThread.players[seat].hand.copy();

		if (tiles.size() % 3 == 1 && extraTile != null)
			tiles.addElement(extraTile);
		// Only a 3n + 2 count splits into sets plus a pair; any other size returns with the
		// counters still zero from countFans.
		if (tiles.size() % 3 != 2)
			return;

		CardGameThread.sortHand(tiles);
		ObjectList[] grouped = CardGameThread.groupByType(tiles);

		int pairSuitIndex = 0;
		ObjectList pairPool = new ObjectList();

		// The first of groups 0 to 9 with remainder 2 mod 3 must hold the pair; if none does,
		// group 0 is used.
		for (int i = 0; i < 10; i++) {
			if (grouped[i].size() % 3 == 2) {
				pairSuitIndex = i;
				break;
			}
		}
		pairPool = grouped[pairSuitIndex].copy();

		// A pair in group 4 or higher, or a pool of at most five tiles, gets only the forward
		// pass. Larger pools try both pair orders, because the greedy split depends on which rank
		// is taken as the pair.
		if (pairSuitIndex >= 4 || pairPool.size() <= 5) {
			matchMelds(tiles, pairPool, pairSuitIndex);
			tripletCount = tripletsPerPass[0];
			runCount = runsPerPass[0];
			extraInPair = pairFlags[0];
			extraInRun = runUsed[0];
		} else { // 最初の牌から刻子・順子とマッチを試みる
			matchMelds(tiles, pairPool, pairSuitIndex);
			// 逆順でもマッチを試みる
			matchMeldsReverse(tiles, pairPool, pairSuitIndex);

			// Only strictly more triplets keep the forward result; a tie goes to the reverse pass.
			if (tripletsPerPass[0] > tripletsPerPass[1]) {
				tripletCount = tripletsPerPass[0];
				runCount = runsPerPass[0];
				extraInPair = pairFlags[0];
				extraInRun = runUsed[0];
			} else { // 逆順の結果を採用
				tripletCount = tripletsPerPass[1];
				runCount = runsPerPass[1];
				extraInPair = pairFlags[1];
				extraInRun = runUsed[1];
				System.out
						.println("trioNumTemp[1] = " + tripletsPerPass[1]);
			}
		}

		// 残りの系列から刻子をカウント
		for (int i = 3; i < 10; i++) {
			if (grouped[i].size() == 3) {
				tripletCount++;
			}
		}
	}

	// 刻子・順子の組み合わせ
	public static void matchMelds(ObjectList tiles, ObjectList pairPool,
			int pairSuitIndex) {
		ObjectList[] suits = CardGameThread.groupByType(tiles);
		ObjectList tempPool = new ObjectList();
		int pairFound = 0;

		// 雀頭を枢軸として仮定
		for (int i = 1; i < 10; i++) {
			tempPool = removeTwoOfRank(pairPool, i);
			if (tempPool.size() % 3 == 0
					&& CardGameThread.canFormMelds(tempPool)) {
				break;
			}
		}
		if (pivotTile != null) {
			// pairFlags[0] is set when the winning tile has the same face as the chosen pair.
			if (extraTile != null && extraTile.isSameTile(pivotTile)) {
				pairFlags[0] = true;
			}
			// 雀頭の牌を取り除く
			pairFound = 0;
			int count = suits[pairSuitIndex].size();
			for (int i = 0; i < count; i++) {
				if (((Tile) suits[pairSuitIndex].elementAt(i))
						.isSameTile(pivotTile)) {
					suits[pairSuitIndex].removeElementAt(i);
					i--;
					pairFound++;
					if (pairFound == 2)
						break;
				}
			}
		}
		// 残りの牌で刻子・順子をカウント
		pairFound = 0;
		for (int i = 0; i < 3; i++) {
			// Each round removes at least the first tile, so the loop ends. Three equal leading
			// tiles make a triplet; otherwise a run is counted at once and the next two ranks are
			// removed if present. For example, 1,2,3,5,5,5 gives one run, then one triplet.
			while (suits[i].size() >= 3) {
				Tile first = (Tile) suits[i].elementAt(0);
				Tile second = (Tile) suits[i].elementAt(1);
				Tile third = (Tile) suits[i].elementAt(2);

				if (first.isSameTile(second) && second.isSameTile(third)) {
					tripletsPerPass[0]++;
					suits[i].removeElementAt(0);
					suits[i].removeElementAt(0);
					suits[i].removeElementAt(0);
					continue;
				}

				runsPerPass[0]++;
				suits[i].removeElementAt(0);
				int idx2 = indexOfNextRank(suits[i], first);
				if (idx2 != -1) {
					second = (Tile) suits[i].elementAt(idx2);
					suits[i].removeElementAt(idx2);
					int idx3 = indexOfNextRank(suits[i], second);
					if (idx3 != -1) {
						third = (Tile) suits[i].elementAt(idx3);
						suits[i].removeElementAt(idx3);
						// Run flags are marked only when all three run tiles were found.
						markRunUsed(first, 0);
						markRunUsed(second, 0);
						markRunUsed(third, 0);
					}
				}
			}
		}
	}

	// 逆順の組み合わせ
	public static void matchMeldsReverse(ObjectList tiles,
			ObjectList pairPool, int pairSuitIndex) {
		ObjectList[] suits = CardGameThread.groupByType(tiles);
		ObjectList tempPool = new ObjectList();
		int pairFound = 0;

		for (int i = 9; i > 0; i--) {
			tempPool = removeTwoOfRank(pairPool, i);
			if (tempPool.size() % 3 == 0
					&& CardGameThread.canFormMelds(tempPool)) {
				break;
			}
		}
		if (pivotTile != null) {
			if (extraTile != null && extraTile.isSameTile(pivotTile)) {
				pairFlags[1] = true;
			}
			pairFound = 0;
			int count = suits[pairSuitIndex].size();
			for (int i = 0; i < count; i++) {
				if (((Tile) suits[pairSuitIndex].elementAt(i))
						.isSameTile(pivotTile)) {
					suits[pairSuitIndex].removeElementAt(i);
					i--;
					pairFound++;
					if (pairFound == 2)
						break;
				}
			}
		}

		pairFound = 0; // 再利用
		for (int i = 0; i < 3; i++) {
			while (suits[i].size() >= 3) {
				Tile t1 = (Tile) suits[i].elementAt(0);
				Tile t2 = (Tile) suits[i].elementAt(1);
				Tile t3 = (Tile) suits[i].elementAt(2);

				if (t1.isSameTile(t2) && t2.isSameTile(t3)) {
					tripletsPerPass[1]++;
					suits[i].removeElementAt(0);
					suits[i].removeElementAt(0);
					suits[i].removeElementAt(0);
					continue;
				}

				runsPerPass[1]++;
				suits[i].removeElementAt(0);
				int idx2 = indexOfNextRank(suits[i], t1);
				if (idx2 != -1) {
					t2 = (Tile) suits[i].elementAt(idx2);
					suits[i].removeElementAt(idx2);
					int idx3 = indexOfNextRank(suits[i], t2);
					if (idx3 != -1) {
						t3 = (Tile) suits[i].elementAt(idx3);
						suits[i].removeElementAt(idx3);
						markRunUsed(t1, 1);
						markRunUsed(t2, 1);
						markRunUsed(t3, 1);
					}
				}
			}
		}
	}

	// 順子の牌が和了牌であればマークを設定するメソド
	public static void markRunUsed(Tile tile, int idx) {
		if (extraTile != null && tile != null
				&& tile.equals(extraTile)) {
			runUsed[idx] = true;
		}
	}

	// 補助メソド：次の数字の牌の位置
	public static int indexOfNextRank(ObjectList list,
			Tile reference) {
		int size = list.size();
		int targetRank = reference.rank + 1;
		for (int i = 0; i < size; i++) {
			if (targetRank == ((Tile) list.elementAt(i)).rank) {
				return i;
			}
		}
		return -1;
	}

	// ファンの出力
	public static void printFans() {
		int length = FAN_COUNTS.length;
		for (int i = 0; i < length; i++) {
			if (FAN_COUNTS[i] > 0) {
				System.out
						.println(FAN_COUNTS[i] + " * " + FAN_NAMES[i]);
			}
		}
	}

	// 各ファン点数まとめ
	public static String describeFans() {
		String result = "";
		// The header is added only when the dealer is involved and dealerRepeats is positive.
		if ((opponentSeat == CardGameThread.dealerSeat
				|| seat == CardGameThread.dealerSeat)
				&& CardGameThread.dealerRepeats > 0) {
			// The header shows the consecutive count and twice that many points. For example,
			// dealerRepeats 3 shows 6.
			result = result + "連" + CardGameThread.dealerRepeats + "拉"
					+ (CardGameThread.dealerRepeats)
					+ " " + ((CardGameThread.dealerRepeats) * 2) + "台\n";
		}
		int length = FAN_COUNTS.length;
		for (int i = 0; i < length; i++) {
			if (FAN_COUNTS[i] > 0) {
				// entry starts from all text so far, so result grows by one line per nonzero fan.
				// FLOWER_TILE with count 2, for example, adds its name followed by " 1台 * 2".
				String entry = result + FAN_NAMES[i] + " "
						+ FAN_POINTS[i] + "台";
				if (FAN_COUNTS[i] > 1) {
					entry = entry + " * " + FAN_COUNTS[i];
				}
				result = entry + "\n";
			}
		}
		return result;
	}

	// 暗刻数から1を引くかどうか
	static boolean discardCompletesTriplet() {
		// True only for a win on another player's tile where the winning tile lies in neither a
		// run nor the pair, or is an honor outside the pair.
		if (actionType == 1
				|| actionType == 3 || actionType == 5) {
			if (!extraInRun && !extraInPair) {
				return true;
			} else {
				if (extraTile != null && extraTile.isHonor() && !extraInPair) {
					return true;
				}
			}
		}
		return false;
	}

	// ファン点数の合計
	static int sumFanPoints() {
		int total = 0;
		int length = FAN_COUNTS.length;
		for (int i = 0; i < length; i++) {
			if (FAN_COUNTS[i] > 0) {
				total += FAN_COUNTS[i] * FAN_POINTS[i];
				fanTypeCount++;
			}
		}
		return total;
	}

	// 台数の清算
	static void applyScores() {
		int sumFanPoints = sumFanPoints();
		totalFan = sumFanPoints;
		// With baseScore 50, pointsPerFan 20 and 5 fan points, totalPoints is 50 + 5 × 20 = 150.
		int totalPoints = baseScore + sumFanPoints * pointsPerFan;
		if (actionType == 1 || actionType == 3
				|| actionType == 5) {
			// For types 1, 3 and 5, only the winner and opponentSeat get new changes; for example,
			// +150 and -150.
			CardGameThread.players[seat].scoreChange = totalPoints;
			CardGameThread.players[opponentSeat].scoreChange = -totalPoints;
		} else if (actionType != 6) {
			// Every other type except 6 is paid by all three others. A dealer winner with 150 gets
			// +450 and each other seat -150, so the four changes sum to zero.
			if (CardGameThread.dealerSeat == seat) {
				for (int i = 0; i < 4; i++) {
					CardGameThread.players[i].scoreChange = (i == seat) ? 3 * totalPoints
							: -totalPoints;
				}
			} else {
				// The multiplier is 2 × dealerRepeats, or 1 when there is none. With
				// dealerRepeats 2 the dealer pays an extra 4 × 20 = 80.
				int dbl = (CardGameThread.dealerRepeats > 0) ? 2 * CardGameThread.dealerRepeats
						: 1;
				for (int i = 0; i < 4; i++) {
					if (i != CardGameThread.dealerSeat)
						CardGameThread.players[i].scoreChange = (i == seat) ? 3
								* totalPoints + dbl * pointsPerFan
								: -totalPoints;
					else
						CardGameThread.players[i].scoreChange = -(totalPoints + dbl
								* pointsPerFan);
				}
			}
		} else {
			// SEVEN_STEALS_ONE is 8 × 20 = 160. The winner gets 3T - 320, opponentSeat pays T, and
			// the other two each pay T - 160, so the changes still sum to zero.
			if (isHuman) {
				CardGameThread.players[seat].scoreChange = 3 * totalPoints - 2
						* FAN_POINTS[SEVEN_STEALS_ONE] * pointsPerFan;

				for (int i = 0; i < 4; i++) {
					if (i != seat)
						CardGameThread.players[i].scoreChange = (i == opponentSeat) ? -totalPoints
								: -totalPoints
										+ FAN_POINTS[SEVEN_STEALS_ONE]
												* pointsPerFan;
				}
			} else {
				CardGameThread.players[seat].scoreChange = totalPoints;
				CardGameThread.players[opponentSeat].scoreChange = -totalPoints;
			}
			// The dealer bonus is then added on top with the same multiplier. A dealer winner
			// collects it from all three seats; otherwise only the dealer pays it to the winner.
			int dbl = (CardGameThread.dealerRepeats > 0) ? 2 * CardGameThread.dealerRepeats
					: 1;
			if (CardGameThread.dealerSeat == seat) {
				for (int i = 0; i < 4; i++) {
					CardGameThread.players[i].scoreChange += (i == seat) ? 3 * dbl
							* pointsPerFan
							: -dbl * pointsPerFan;
				}
			} else {
				CardGameThread.players[seat].scoreChange += dbl * pointsPerFan;
				CardGameThread.players[CardGameThread.dealerSeat].scoreChange -= dbl
						* pointsPerFan;
			}
		}
		// Assumes exactly four seats, indexed 0 to 3.
		for (int i = 0; i < 4; i++) {
			CardGameThread.players[i].score += CardGameThread.players[i].scoreChange;
		}
	}

	// 和了牌の前後3つの牌でも和了できるかチェック
	static boolean isWaitingTile(Tile candidate) {
		if (candidate == null)
			return false;

		Tile lowerCandidate = null;
		Tile higherCandidate = null;

		if (candidate.rank - 3 > 0) {
			lowerCandidate = new Tile(candidate.number - 12);
		}
		if (candidate.rank + 3 <= 9) {
			higherCandidate = new Tile(candidate.number + 12);
		}

		boolean lowerWin = false;
		boolean higherWin = false;

		ObjectList hand = CardGameThread.players[seat].hand
				.copy();
		hand.removeElement(candidate);

		if (hand.size() % 3 != 1) {
			return false;
		}

		ObjectList base = hand.copy();

		if (lowerCandidate != null) {
			lowerWin = CardGameThread.isWinningHand(base,
					lowerCandidate);
		}
		if (higherCandidate != null) {
			higherWin = CardGameThread.isWinningHand(base,
					higherCandidate);
		}

		return lowerWin || higherWin;
	}
}
