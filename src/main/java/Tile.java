/**
 * Represents one tile by its number. The numbered constructor derives kind, rank, category and
 * typeIndex; the no-argument constructor sets only the flags. isSameTile treats equal category and
 * rank as the same face, so separate copies match.
 */
public class Tile {
	public int number; // 牌番号
	public boolean isSelected = false;

	public boolean hasSameKind(Tile otherTile) {
		return otherTile.kind == kind;
	}

	public int kind; // 種類(1-萬子,2-筒子,3-索子,4-字牌,5-花牌)
	public int rank; // 数字
	public int category; // 牌的カテゴリ
	public int typeIndex; // 牌種インデックス
	public boolean isHighlighted; // 強調表示
	public boolean isKong; // 槓牌
	public boolean fromKong; // added to a pung, open to robbing

	// 牌の初期化
	public Tile() {
		isHighlighted = false;
		isKong = false;
		fromKong = false;
	}

	// 牌番号による初期化
	public Tile(int tileNumber) {
		number = tileNumber;
		int[] bounds = { 0, 36, 72, 108, 136, 144 };
		int[] kinds = { 1, 2, 3, 4, 5 };

		for (int j = 0; j < kinds.length; j++) {
			if (tileNumber > bounds[j] && tileNumber <= bounds[j + 1]) {
				kind = kinds[j];
				// Numbers 1 to 136 hold four copies per rank and 137 to 144 hold two. So 18 gives
				// kind 1, rank (18 - 1) / 4 + 1 = 5, and 139 gives kind 5, rank 2.
				rank = (tileNumber - bounds[j] - 1) / (j < 4 ? 4 : 2) + 1;
				category = kind;
				if (category == 4) {
					category += rank - 1;
				}

				break;
			}
		}
		if (tileNumber <= 136) {
			typeIndex = (tileNumber - 1) / 4;
		} else {
			typeIndex = (tileNumber - 137) + 34;
		}
	}

	public boolean hasSameCategory(Tile otherTile) {
		return otherTile.category == category;
	}

	public boolean isFlower() {
		return kind == 5;
	}

	public boolean isSameTile(Tile otherTile) {
		if (category == otherTile.category && rank == otherTile.rank)
			return true;
		return false;
	}

	// 么牌の場合
	public boolean isTerminal() {
		if (kind < 4)
			if (rank == 1 || rank == 9) {
				return true;
			}
		return false;
	}

	public boolean isHonor() {
		return kind > 3;
	}

}
