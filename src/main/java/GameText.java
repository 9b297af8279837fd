/**
 * Holds the game's fixed text as string-array constants: names for heroes, modes, tribes, weather
 * and items, one neighbour list per tribe, and the help and story pages. The neighbour lists are
 * separate fields numbered by tribe, not one nested array, so finding a tribe's neighbours means
 * picking the field by number and parsing its decimal-string entries into tribeNames indices. The
 * help and story pages are pre-split into short fragments, with sentences running across entries
 * and space-only entries serving as blank lines.
 */
public interface GameText {

	/**
	 * Per introText, the third hero throws with twice standard power but poor control, the second
	 * is standard in both, and the first has half power but excellent control.
	 */
	public static final String[] heroNames = {"山姆", "阿迪", "陶姬"};
	public static final String[] modeNames = {"探索", "挑战", "修炼"};
	/**
	 * Fifteen tribes, indices 0 to 14; no neighbour list contains "14", which matches the
	 * rulesText rule that the last tribe is challenged only after the other fourteen are taken.
	 */
	public static final String[] tribeNames = {"伊部族", "东巴部族", "金部族", "山部族", "西亚西部族", "尼日部族", "阿薪部族",
			"乌达部族", "狼部族", "亚马部族", "独角部族", "芬尼部族", "玛雅部族", "猎人部族", "卡亚部族"};
	public static final String[] weatherNames = {"晴", "阴", "雨期", "雨", "风雨", "强风", "台风"};
	/**
	 * Per the help text, index 4 (treasure map) grants one extra exploration and index 3 (explore
	 * card) raises exploration power.
	 */
	public static final String[] itemNames = {"玉石头", "金石头", "银石头", "探索卡", "藏宝图", "引导石"};
	
	// Lists of tribe indices, one list per tribe
	public static final String[] linkedTribes0 = {"3", "4", "1"};
	/**
	 * Only tribes 0 to 13 have a list. Links are mutual: each tribe lists every tribe that lists it.
	 */
	public static final String[] linkedTribes1 = {"0", "4", "5", "6", "2"};
	/**
	 * Tribe 2 links only to tribe 1, so it is a dead end on the map.
	 */
	public static final String[] linkedTribes2 = {"1"};
	public static final String[] linkedTribes3 = {"7", "8", "9", "4", "0"};
	public static final String[] linkedTribes4 = {"3", "9", "5", "1", "0"};
	/**
	 * Tribe 5 has six links, more than any other tribe.
	 */
	public static final String[] linkedTribes5 = {"1", "4", "9", "12", "6", "10"};
	public static final String[] linkedTribes6 = {"12", "5", "1"};
	public static final String[] linkedTribes7 = {"8", "3"};
	public static final String[] linkedTribes8 = {"7", "3", "9", "10"};
	public static final String[] linkedTribes9 = {"3", "8", "10", "5", "4"};
	public static final String[] linkedTribes10 = {"8", "9", "5", "11", "13"};
	public static final String[] linkedTribes11 = {"10", "12", "13"};
	public static final String[] linkedTribes12 = {"6", "5", "11", "13"};
	public static final String[] linkedTribes13 = {"10", "11", "12"};
	
	//Help
	public static final String[] introText = {"1） “野蛮拓荒者”", "是一款休闲游戏，", "玩家首先要从三个", "勇士角色中选出一", "个勇士进行战斗，", "用扔石头的方法和", "各个部族的族长或", "者其他前来挑战的", "勇士进行较量，玩", "家要能够利用高超", "的技术完成最终的", "任务，即占领15", "个部族，一统天下", "…………", "  ", "在扔石头的时候，", "玩家不仅要注意到", "风的大小和距离的", "远近，而且还要考", "虑到不同角色各种", "技能的强弱，最后", "调节好尺度，扔出", "石头。", "  ", "  ", "2） 各角色技能", "说明", "陶姬：", "虽然她的投掷力是", "标准的2倍，但是", "她的控制力却比较", "差。", "  ", "  ", "阿迪：", "他的投掷力和控制", "力都与标准的相当。", "  ", "  ", "山姆：", "虽然他的投掷力是", "标准的1半，但是", "他的控制力却特别", "出色。", "* 探索力", "如果能获得探索卡，", "则可以增加探索力，", "在占领每个部族后，", "探索力的值 ＋5，", "当此值达到一定值", "后，拥有探索机会。"};
	public static final String[] rulesText = {"1) 一共是15个", "部族，游戏在最开", "始只能在三个比较", "简单的部族中选择", "一个来挑战。在占", "领一个部族之后，", "可以探索周边部族，", "然后选择一个进行", "挑战。", "  ", "  ", "2) 玩家只有把其", "中14个部族吞并", "后，才能挑战最后", "一个最高级的部族。", "  ", "  ", "3) 在挑战各个部", "族之前，一般可以", "探索2次，修炼1", "次。如果获得了藏", "宝图，则可以增加", "1次探索机会。", "  ", "  ", "4) 玩家占领了全", "部的部族并统一这", "15个部族后，游戏", "胜利，结束。当然，", "玩家的部族被别的", "勇士所占领的话，", "游戏也会结束。也", "就是说玩家所选择", "的角色之外的另外", "2个勇士也在进行", "挑战，在接受他们", "挑战或者玩家向他", "们挑战的时候，如", "果玩家打赢的话，", "就可以把对方的部", "族抢过来，输的话，", "当然要丢掉自己的", "领地喽。"};
	/**
	 * An entry in angle brackets opens a section; each following pair is an action label, then its
	 * key.
	 */
	public static final String[] controlsText = {"<显示地图时>", "部族间的移动：", "方向键", "部族及菜单选择：", "确定键", "选择取消：", "取消键", "<游戏中>", "方向和力量的调节：", "确定/5键", "显示装备窗口：", "# 键", "在游戏中查看菜单：", "取消键"};
	public static final String[] battleRulesText = {"1) 挑战所选择的", "部族、占领部族或", "者通过探索可以获", "得装备。一般都具", "备2次探索机会，", "1次的修炼机会。", "  ", "*如果获得藏宝图", "的话，还可以增补", "一次探索机会。", "  ", "  ", "2) 在修炼模式中，", "抓到一般的鱼就能", "获得分数，如果抓", "到红色的鱼，那么", "就会获得装备。", "  ", "  ", "3) 连续投中目标", "的话，不仅仅能得", "到相应的分数，还", "会按照装备中银石", "头、金石头、玉石", "头等所附带的条款", "加分。（能连中3，", "6，9的倍数，就", "可以获得装备里的", "石头。）", "  ", "  ", "4) 下雨的时候由", "于会影响投掷力，", "所以在扔的时候，", "投掷力应该选择比", "标准的大一些。", "  ", "  ", "5) 风的影响", "  ", "* 风速有0，5，", "10，15，20 m/s", "风的方向参见投掷", "力和控制力的方向", "说明。"};
	public static final String[] storyText = {"故事发生在公元前", "1327年，也就是野", "蛮拓荒时代。在卡", "拉里地区，居住着", "叫做山族的部族。", "最近，由于气候的", "恶化、人口的增加，", "族人们食不果腹，", "于是各个部族之间", "为了争夺食物和势", "力范围发生了一连", "串的战争……", " ", "到处都充满了呻吟", "的声音，这就是所", "描绘的野蛮拓荒时", "代。此时山族为了", "生存，也在寻找新", "的战士，加入战斗", "……", " ", "战斗的方式就是扔", "石头，以此衡量各", "个部族的力量。因", "为石头在当时属于", "重量级的武器，所", "以扔石头也就成为", "了衡量勇士们能力", "的标准。", "", "新的勇士呼之欲出，", "拓荒合并时代即将", "来临……"};
	
}
