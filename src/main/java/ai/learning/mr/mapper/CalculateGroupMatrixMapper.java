/*
 * Fills row and column INDEX_I of a shared adjacency matrix passed in as a parameter, marking 1
 * for each later substitution candidate whose shingle overlaps candidate i. It writes into the
 * matrix in place and returns null.
 */
package ai.learning.mr.mapper;

import ai.keywords.SubstitutionUtil;
import ai.learning.text.SubstitutionString;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CalculateGroupMatrixMapper extends BaseMapper implements IMapper{

	@Override
	public List<?> myMapping() {
		int i=(Integer) getParameters().get("INDEX_I");
		int[][] matrix=(int[][]) getParameters().get("MATRIX");
		List<SubstitutionString> shingles = (List<SubstitutionString>) getParameters().get("substitutionCandidate");
		ConcurrentHashMap<SubstitutionString,List<SubstitutionString>> shingleMap = (ConcurrentHashMap<SubstitutionString,List<SubstitutionString>>) getParameters().get("substitutionMap");
		int dimension=shingles.size();
		SubstitutionString s1=shingles.get(i);
		
		// Only indexes above i are tested, so the diagonal is untouched. For example, with 4
		// candidates and i = 1, only j = 2 and 3 are checked.
		for(int j=i+1;j<dimension;j++) {
			SubstitutionString s2=shingles.get(j);
			if(isShingleOverlap(s1,s2,shingleMap)) {
				// Both cells are set to keep the matrix symmetric. Cells are only ever set to 1
				// and never cleared, so earlier marks persist.
				matrix[j][i]=1;
				matrix[i][j]=1;
				}
			}
		return null;
	}

	private boolean isShingleOverlap(SubstitutionString s1, SubstitutionString s2,
			Map<SubstitutionString, List<SubstitutionString>> shingleMap) {
		return SubstitutionUtil.isShingleOverlap(s1,s2,shingleMap);
	}

}
